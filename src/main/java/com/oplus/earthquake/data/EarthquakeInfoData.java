/*
 * Carries an earthquake warning between components as a Parcelable: an outer object with a type
 * string, a list of user strings and a list of integer areas, which wraps a DataBean holding the
 * event's figures and a nested Policy of three integer values. Each class's parcel constructor
 * reads its fields in exactly the order its writeToParcel writes them, so a field that is added or
 * moved must change on both sides together. DataBean also picks signatures for the device's stored
 * province, city and county from a stored JSON signature table. When no entry in that table fits,
 * it falls back to the signatures that came in the parcel.
 */
package com.oplus.earthquake.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.brivitor.sdk.utils.PreferencesHelper;
import com.oplus.earthquake.EarthquakeInit;
import com.oplus.earthquake.utils.EQWarningUtils;
import com.oplus.sos.utils.LogUtil;

import java.util.List;

import earthquake.warning.EarthquakeSettingPref;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import resources.AppStrings;

public class EarthquakeInfoData implements Parcelable {

  private static final String TAG = "EQWaring_EarthquakeInfoData";
  public static final Creator<EarthquakeInfoData> CREATOR = new Creator<EarthquakeInfoData>() {
    @Override
    public EarthquakeInfoData createFromParcel(Parcel in) {
      return new EarthquakeInfoData(in);
    }

    @Override
    public EarthquakeInfoData[] newArray(int size) {
      return new EarthquakeInfoData[size];
    }
  };
  /**
   * Held as a List<Integer> but parcelled as an int array. A null list stays null after the round
   * trip, and an empty list comes back as an empty list.
   */
  private List<Integer> areas;

    private DataBean data;
    private List<String> users;
    private String type;

  /**
   * Reads type, data, users and areas, the same order writeToParcel uses.
   */
  protected EarthquakeInfoData(Parcel in) {
    type = in.readString();
    data = in.readParcelable(DataBean.class.getClassLoader());
    users = in.createStringArrayList();
    // createIntArray returns null when the writer passed a null array, which is why the null
    // branch below exists.
    int[] tmp = in.createIntArray();
    if (tmp == null) {
      areas = null;
    } else {
      areas = ArraysKt.toList(tmp);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public List<Integer> getAreas() {
    return areas;
  }

  public void setAreas(List<Integer> areas) {
    this.areas = areas;
  }

  public DataBean getData() {
        return data;
    }

  public void setData(DataBean data) {
        this.data = data;
    }

  public String getType() {
    return type;
    }

  public void setType(String type) {
        this.type = type;
    }

  public List<String> getUsers() {
    return users;
    }

  public void setUsers(List<String> users) {
        this.users = users;
    }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(type);
    dest.writeParcelable(data, flags);
    dest.writeStringList(users);
    // A null list is written as a null array so the reader can restore null rather than an empty
    // list.
    if (areas == null) {
      dest.writeIntArray(null);
    } else {
      dest.writeIntArray(CollectionsKt.toIntArray(areas));
    }
  }

  /**
   * The event payload. Its int type is separate from the outer String type.
   */
  public static class DataBean implements Parcelable {

    public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
      @Override
      public DataBean createFromParcel(Parcel in) {
        return new DataBean(in);
      }

      @Override
      public DataBean[] newArray(int size) {
        return new DataBean[size];
      }
    };
    private int type;
    private long eventId;
    private int update; // 更新序号
    private float magnitude; // 震级
      private String epicenter; // 震中
      private float longitude;
      private float latitude;
    private float depth; // 震源深度
    private long startAt; // 开始时间
    private long updateAt; // 更新时间
      private Policy policy;
      /**
       * The parcelled fallback list. getSignature and getSignatureData both prefer a matching
       * entry from the stored regional table over it.
       */
      private List<String> signature;

    /**
     * The read order must match writeToParcel field by field, ending with signature and then
     * policy.
     */
    protected DataBean(Parcel in) {
      type = in.readInt();
      eventId = in.readLong();
      update = in.readInt();
      magnitude = in.readFloat();
      epicenter = in.readString();
      longitude = in.readFloat();
      latitude = in.readFloat();
      depth = in.readFloat();
      startAt = in.readLong();
      updateAt = in.readLong();
      signature = in.createStringArrayList();
      policy = in.readParcelable(Policy.class.getClassLoader());
    }

    @Override
    public int describeContents() {
      return 0;
    }

    public float getDepth() {
      return depth;
    }

    public String getEpicenter() {
      return epicenter;
    }

    public long getEventId() {
      return eventId;
    }

    public float getLatitude() {
      return latitude;
    }

      public float getLongitude() {
          return longitude;
      }

      public float getMagnitude() {
      return magnitude;
    }

    public Policy getPolicy() {
      return policy;
    }

      /**
       * Returns the sign list of the most specific table entry that fits the stored location,
       * preferring county over city over province, and otherwise the parcelled list. The table
       * comes from the test key when EarthquakeSettingPref.isSupported() is true and from the
       * production key otherwise. An empty stored string, a failed parse or a null data list each
       * return the parcelled list at once.
       */
      public List<String> getSignature() {
          String govSignatureData;
        if (EarthquakeSettingPref.isSupported()) {
          govSignatureData = PreferencesHelper.INSTANCE.getString("gov_signature_list_key_for_test", "");
        } else {
          govSignatureData = PreferencesHelper.INSTANCE.getString("gov_signature_list_key", "");
        }
        if (!TextUtils.isEmpty(govSignatureData)){
              GovSignatureData govSignData = EQWarningUtils.changeGsonToBean(govSignatureData,
                      GovSignatureData.class);
              if (govSignData == null) {
                  Log.d(TAG, "getSignature : govSignData is null!");
                  return signature;
              }
              List<GovSignatureData.DataBean> dataBeans = govSignData.getData();
              if (dataBeans == null) {
                  Log.d(TAG, "getSignature : dataBeans is null!");
                  return signature;
              }
              // A city or province stored as "" matches every district, because contains("") is
              // always true. A county stored as "" matches no county entry.
              PreferencesHelper helper = PreferencesHelper.INSTANCE;
              String county = helper.getString("county", "");
              String city = helper.getString("city", "");
              String province = helper.getString("province", "");
              List<String> province_signs = null;
              List<String> city_signs = null;
              List<String> county_signs = null;
              // Each city or province match overwrites the earlier one, so the last matching entry
              // wins. A county match ends the loop at once.
              for (GovSignatureData.DataBean dataBean : dataBeans) {
                  if (dataBean == null) {
                      Log.d(TAG, "getSignature : dataBean is null!");
                      continue;
                  }
                  String region_code = dataBean.getCode();
                  String name = dataBean.getDistrict();
                  // Entries with no name or code, or with a code that is not exactly six
                  // characters, are skipped, so the substring calls below can never go out of
                  // range.
                  if (TextUtils.isEmpty(name) || TextUtils.isEmpty(region_code)
                          || region_code.length()
                          != 6) {
                      LogUtil.logDebugTagged(TAG,
                              "getSignature, some requirement is empty");
                      continue;
                  }
              /*
            行政区划代码表示方式
            第1‒2位          第3‒4位                    5‒6位
            省（自治区、直辖市） 地级市（自治州、盟、地区）      县（县级市、旗、自治县、自治区、特区）
             */
                  String region_code_second = region_code.substring(2, 4);
                  // For code 110105 the pairs are 11, 01 and 05, a county entry. 110100 is a city
                  // entry and 110000 a province entry.
                  String region_code_third = region_code.substring(4, 6);
                  String region_code_first = region_code.substring(0, 2);
                  if ("00".equals(region_code_third)) {
                      // A nonzero middle pair marks a city entry, whose name must contain both the
                      // stored city and the stored province. Otherwise the entry is a province
                      // entry and is used only when its first pair is not 00, so code 000000 is
                      // never taken.
                      if (!"00".equals(region_code_second)) {
                          //到了地级市级别
                          if (name.contains(city) && name.contains(province)) {
                              city_signs = dataBean.getSigns();
                          }
                      } else {
                          //到了省级别
                          if (!"00".equals(region_code_first) && name.contains(province)) {
                              province_signs = dataBean.getSigns();
                          }
                      }
                  } else {
                      //到了县级别
                      if (!TextUtils.isEmpty(county) && name.contains(county) && name.contains(city) && name.contains(province)) {
                          // A county entry needs a non-empty stored county, and its name must
                          // contain the county, city and province names.
                          county_signs = dataBean.getSigns();
                          break;
                      }
                  }
              }
              // Priority order: county, then city, then province, then the parcelled list.
              if (county_signs != null) {
                  return county_signs;
              } else if (city_signs != null) {
                  return city_signs;
              } else if (province_signs != null) {
                  return province_signs;
              }
          }
          return signature;
    }

      //获取政府签名
      public String getSignatureData(){
          //要从自己配置的签名列表获取自己的，如果获取不到，就默认获取服务器下发的数据
          PreferencesHelper helper = PreferencesHelper.INSTANCE;
          // Unlike getSignature, this chooses the table by the stored test_environment_key value,
          // where 0 selects production. It returns one signature string rather than a list, and it
          // matches district names by exact equality, not containment.
          int test_environment = helper.getInt("test_environment_key", 0);
          String govSignatureData;
          if (test_environment == 0) {
              //正式环境，获取正式签名数据
              govSignatureData = helper.getString("gov_signature_list_key", "");
          } else {
              //测试环境，获取测试环境的签名数据
              govSignatureData = helper.getString("gov_signature_list_key_for_test", "");
          }

          // The fallback is the first parcelled signature, or null if there is none. It is taken
          // before the stored list is looked at.
          String defaultSignData  = (signature == null || signature.isEmpty()) ? null : signature.get(0);

          // An empty stored table returns the parcelled fallback directly.
          if (!TextUtils.isEmpty(govSignatureData)) {
              GovSignatureData govSignData = EQWarningUtils.changeGsonToBean(govSignatureData,
                      GovSignatureData.class);
              if (govSignData == null) {
                  return defaultSignData;
              } else {
                  List<GovSignatureData.DataBean> dataBeans = govSignData.getData();
                  if (dataBeans == null) {
                      return defaultSignData;
                  }
                  String districtQu = helper.getString("county", "");
                  String districtShi = helper.getString("city", "");
                  // A stored city without the city suffix resource gets it appended, so both forms
                  // of the name compare equal to an entry named with the suffix. An empty city
                  // stays empty.
                  if (!TextUtils.isEmpty(districtShi)
                          && !districtShi.endsWith(
                          EarthquakeInit.getApplicationContext().getString(AppStrings.city_suffix))) {
                      districtShi = districtShi + EarthquakeInit.getApplicationContext()
                              .getString(AppStrings.city_suffix);
                  }
                  String districtSheng = helper.getString("province", "");
                  String signQu = null, signShi = null, signSheng = null;
                  // An exact county match takes that entry's first sign and stops the loop. City
                  // and province matches overwrite earlier ones, so the last exact match wins.
                  for (GovSignatureData.DataBean dataBean : dataBeans) {
                      String name = dataBean.getDistrict();
                      if (districtQu.equals(name)) {
                          signQu = dataBean.getGovSign();
                          break;
                      }
                      if (districtShi.equals(name)) {
                          signShi = dataBean.getGovSign();
                      }
                      if (districtSheng.equals(name)) {
                          signSheng = dataBean.getGovSign();
                      }
                  }
                  // A level whose matched sign is empty falls through to the next level, and
                  // finally to the parcelled fallback.
                  if (!TextUtils.isEmpty(signQu)) {
                      return signQu;
                  } else if (!TextUtils.isEmpty(signShi)) {
                      return signShi;
                  } else if (!TextUtils.isEmpty(signSheng)) {
                      return signSheng;
                  } else {
                      return defaultSignData;
                  }
              }
          }
          return defaultSignData;
      }

      public long getStartAt() {
          return startAt;
      }

      public int getType() {
          return type;
      }

      public int getUpdate() {
          return update;
      }

      public long getUpdateAt() {
          return updateAt;
      }

      public void setDepth(float depth) {
          this.depth = depth;
      }

      public void setEpicenter(String epicenter) {
          this.epicenter = epicenter;
      }

      public void setEventId(long eventId) {
          this.eventId = eventId;
      }

      public void setLatitude(float latitude) {
          this.latitude = latitude;
      }

      public void setLongitude(float longitude) {
          this.longitude = longitude;
      }

      public void setMagnitude(float magnitude) {
          this.magnitude = magnitude;
      }

      public void setPolicy(Policy policy) {
          this.policy = policy;
      }

      public void setSignature(List<String> signature) {
          this.signature = signature;
      }

      public void setStartAt(long startAt) {
          this.startAt = startAt;
      }

      public void setType(int type) {
          this.type = type;
      }

      public void setUpdate(int update) {
          this.update = update;
      }

      public void setUpdateAt(long updateAt) {
          this.updateAt = updateAt;
      }

      @Override
    public String toString() {
      // Epicenter, coordinates and the signature list are left out of this text.
      return "type = " + type + "; eventId = " + eventId + "; update = " + update
          + "; magnitude = " + magnitude
          + "; depth = " + depth + "; startAt = " + startAt + "; updateAt = " + updateAt
          + "; policy = "
          + policy;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // The write order must stay in step with the parcel constructor above.
      dest.writeInt(type);
      dest.writeLong(eventId);
      dest.writeInt(update);
      dest.writeFloat(magnitude);
      dest.writeString(epicenter);
      dest.writeFloat(longitude);
      dest.writeFloat(latitude);
      dest.writeFloat(depth);
      dest.writeLong(startAt);
      dest.writeLong(updateAt);
      dest.writeStringList(signature);
      dest.writeParcelable(policy, flags);
    }

    /**
     * Three integers parcelled in declaration order. Both the constructor and writeToParcel use
     * uploadRange, warningExpire, locateExpire.
     */
    public static class Policy implements Parcelable {

      public static final Creator<Policy> CREATOR = new Creator<Policy>() {
        @Override
        public Policy createFromParcel(Parcel in) {
          return new Policy(in);
        }

        @Override
        public Policy[] newArray(int size) {
          return new Policy[size];
        }
      };
      private int uploadRange; // 上传需求范围
      private int warningExpire; // 预警过期时间；有效预警时间
          private int locateExpire; // 地震定位过期时间

      protected Policy(Parcel in) {
        uploadRange = in.readInt();
        warningExpire = in.readInt();
        locateExpire = in.readInt();
      }

      @Override
      public int describeContents() {
        return 0;
      }

      public int getLocateExpire() {
        return locateExpire;
      }

      public int getUploadRange() {
        return uploadRange;
      }

      public int getWarningExpire() {
        return warningExpire;
      }

      public void setLocateExpire(int locateExpire) {
        this.locateExpire = locateExpire;
      }

      public void setUploadRange(int uploadRange) {
        this.uploadRange = uploadRange;
      }

      public void setWarningExpire(int warningExpire) {
        this.warningExpire = warningExpire;
      }

      @Override
      public String toString() {
        return "uploadRange=" + uploadRange +
            ", warningExpire=" + warningExpire +
            ", locateExpire=" + locateExpire;
      }

      @Override
      public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uploadRange);
        dest.writeInt(warningExpire);
        dest.writeInt(locateExpire);
      }
    }
  }
}
