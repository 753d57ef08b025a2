package com.garberex.appcompat.statement

import android.text.method.LinkMovementMethod

/**
 * Stand-in for the vendor UI library's movement method for statement texts: the platform's link
 * movement, which sends taps on a ClickableSpan to its onClick.
 */
object COUILinkMovementMethod : LinkMovementMethod()
