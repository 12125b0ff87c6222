/*
 * Holds shared empty arrays, binary searches over the sorted first size elements of Int and Long
 * arrays, and helpers that throw standard exceptions. A search returns the found index, or the
 * bitwise inverse of the insertion point when the value is absent.
 */
package app.util.collections

internal object ArrayUtils {
  val emptyObjectArray = arrayOfNulls<Any>(0)
  val emptyIntArray = intArrayOf()
  val emptyLongArray = longArrayOf()

  fun binarySearchInt(array: IntArray, size: Int, value: Int): Int {
    var lo = 0
    var hi = size - 1
    while (lo <= hi) {
      // ushr keeps the midpoint correct even when hi + lo overflows Int.
      val mid = (hi + lo).ushr(1)
      val midVal = array[mid]
      if (midVal < value) lo = mid + 1
      else if (midVal > value) hi = mid - 1 else return mid // value found
    }
    // For example, searching for 4 in [1, 3, 5] ends with lo = 2 and returns -3. A size of 0
    // returns -1.
    return lo.inv() // value not present
  }

  fun binarySearchLong(array: LongArray, size: Int, value: Long): Int {
    var lo = 0
    var hi = size - 1
    while (lo <= hi) {
      val mid = (hi + lo).ushr(1)
      val midVal = array[mid]
      when {
        midVal < value -> lo = mid + 1
        midVal > value -> hi = mid - 1
        else -> return mid // value found
      }
    }
    return lo.inv() // value not present
  }

  fun throwNoSuchElement(message: String): Nothing {
    throw NoSuchElementException(message)
  }

  fun throwIndexOutOfBounds(message: String): Nothing {
    throw IndexOutOfBoundsException(message)
  }

  fun throwIllegalArgument(message: String): Nothing {
    throw IllegalArgumentException(message)
  }
}
