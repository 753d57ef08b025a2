package com.oplus.sos.eldetor.data

/**
 * Every field defaults to an empty string, so Kotlin also generates a no-argument constructor.
 * Times, height, weight and birth year are plain strings with no format check. All fields are
 * mutable and feed equals and hashCode, so changing a card used as a map key loses it.
 */
data class MedicalAidCard(
    var version: String   = "" ,
    var channelName: String  = "",    //平台
    var channelNo: String    ="",     //平台ID
    var mobile: String      ="",       //手机
    var emergencyNum: String     ="",  //紧急联系人手机
    var areaCode: String      ="",     //国家号码
    var deviceAuid: String   ="",      //设备序列号
    var device: String      ="",       //智能设备型号
    var callMillisTime: String     ="", //呼叫时间,毫秒时间戳
    var sendMillisTime: String     ="", //数据传输时间,毫秒时间戳
    var name: String      ="",         //用户姓名
    var gender: String  ="",
    var bloodType: String    ="",    //血型
    var rhBloodType: String   ="",   //Rh血型
    var birthYear: String      ="",  //出生年份
    var organDonation: String  ="",  //器官捐献
    var height:String          ="",    //身高
    var weight: String        ="",     //体重
    var medicalDetail   :String= "", //过往病史
    var drugDetail  : String   ="",
    var allergyDetail   :  String   ="", //过敏药物
    var note:String    ="",       //紧急联系人注释
    var relationship:  String    ="", //紧急联系人关系
    var pregnancy        :     String    ="",   //是否怀孕
    var healthCardId:  String    =""  //健康卡id
)
