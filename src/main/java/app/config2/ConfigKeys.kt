/*
 * Reads three config strings through Holder.inst when this object is first accessed, so inst must
 * already be assigned by then.
 */
package app.config2

object ConfigKeys {
    val usePowerButton = ConfigAccessor.Holder.inst.getConfig("oplus_comm_soshelper_use_power_btn")
    val license = ConfigAccessor.Holder.inst.getConfig("oplus_comm_soshelper_license")
    val emergencyMode = ConfigAccessor.Holder.inst.getConfig("customize_soshelper_emergency_mode")
}
