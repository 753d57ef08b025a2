/*
 * Lists the four values a SettingStore can report from getStatus.
 */
package app.settings

enum class SettingSource(){
    DEFAULT, LOCAL, SERVER, SERVER_ERROR
}
