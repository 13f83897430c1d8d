/*
 * Builds a SpannableString with a coloured bullet, using a 20-pixel gap.
 */
package service.library.util

import android.text.Spannable
import android.text.SpannableString
import android.text.style.BulletSpan

class TextViewUtils {
    companion object {
        fun textBullet(text: String, color: Int): SpannableString {
            val spannableString = SpannableString(text)
            // The span covers only the first character, so the text must not be empty.
            spannableString.setSpan(BulletSpan(20, color), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spannableString
        }
    }
}
