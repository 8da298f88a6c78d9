/*
 * Returns the localized hint and status texts for the scan screens. Each function picks English or
 * Russian from the language code of AppSettings.locale and falls back to the Uzbek text for any
 * other code. The locale is read on every call, so a changed locale shows up in the next call
 * without caching anything.
 */
package app.details

import settings.AppSettings

object ScanTexts {

    /**
     * The support phone number from AppSettings is appended after the label in every language,
     * separated by one space, e.g. "Customer Service " followed by the number.
     */
    fun customerServiceTitle(): String =
        when (AppSettings.locale.language) {
            "en" -> "Customer Service " + AppSettings.phoneNumber
            "ru" -> "Служба поддержки пользователей " + AppSettings.phoneNumber
            else -> "Mijozlarga xizmat ko'rsatish " + AppSettings.phoneNumber
        }

    /**
     * Only "en" and "ru" get their own text; a code such as "de" or an empty code takes the Uzbek
     * branch.
     */
    fun wipeFrontCameraHint(): String =
        when (AppSettings.locale.language) {
            "en" -> "Wipe the front camera of your device"
            "ru" -> "Протрите фронтальную камеру Вашего девайса"
            else -> "Qurilmangizning old kamerasi tiniqligiga ishonch hosil qiling (old kamerani artib qo'ying)"
        }

    fun faceLevelHint(): String =
        when (AppSettings.locale.language) {
            "en" -> "Hold your device at face level"
            "ru" -> "Держите Ваш девайс на уровне лица"
            else -> "Smartfoningizni yuzingiz balandligida saqlang"
        }

    fun lightingHint(): String =
        when (AppSettings.locale.language) {
            "en" -> "Make sure the room is well lit, otherwise go to a window or walk into a more lit room"
            "ru" -> "Убедитесь, что помещение достаточно освещенное, в ином случае подойдите к окну или пройдите в более освещенное помещение"
            else -> "Xona yetarlicha yoritilganligiga ishonch hosil qiling, aks holda yorug' xonaga o'ting"
        }

    /**
     * Status text shown while a photo is sent; like the others, it is rebuilt from the current
     * locale on each call.
     */
    fun sendingPhotoText(): String =
        when (AppSettings.locale.language) {
            "en" -> "Sending photo"
            "ru" -> "Отправка фото"
            else -> "Rasm yuborilmoqda"
        }

    fun badImageText(): String =
        when (AppSettings.locale.language) {
            "en" -> "Bad or blurry image"
            "ru" -> "Размытая фотография"
            else -> "Sur'atning sifati past yoki sur'at xira"
        }
}
