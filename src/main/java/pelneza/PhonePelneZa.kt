package pelneza

import android.view.View
import android.view.Window
import reflection.ReflectionCache

/**
 * Returns the Window backing this view's root only when the root is the phone window decor class;
 * otherwise null.
 */
fun View.findPhoneWindow(): Window? {
    val phoneWindowClass = ReflectionCache.phoneWindowClass.value
    val body = rootView
    return if (phoneWindowClass != null && phoneWindowClass.isInstance(body)) {
        // Both reflective lookups may be null, so a missing field also yields null instead of
        // throwing.
        val windowField = ReflectionCache.windowField.value ?: return null
        windowField.get(body) as Window
    } else {
        null
    }
}

// Created when this file's class is initialized; the value itself is never read.
private val pelneZaInit = lazy(LazyThreadSafetyMode.NONE, PelneZaInitializers.pelneZa)
