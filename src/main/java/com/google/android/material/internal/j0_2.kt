/*
 * Orders objects by a mode fixed at construction: names of named members or methods, fully
 * qualified descriptor names, OrderedEntry's own comparison, or view tops. Any other mode treats
 * both objects as strings compared from index 4 on. Each branch casts its arguments, so objects of
 * the wrong kind for the mode throw ClassCastException.
 */
package com.google.android.material.internal

import android.view.View
import com.bumptech.glide.d_2
import descriptors.DeclarationDescriptor
import java.lang.reflect.Method
import reflection.NamedMember
import resolve.DescriptorUtils
import sorting.OrderedEntry

class j0_2 : Comparator<Any> {
    /**
     * Selects the comparison branch; it cannot change after construction.
     */
    @JvmField
    val b: Int

    constructor(b: Int) {
        this.b = b
    }

    override fun compare(o1: Any, o2: Any): Int {
        when (this.b) {
            3 -> {
                return d_2.A((o1 as NamedMember).name, (o2 as NamedMember).name)
            }
            4 -> {
                val firstName = DescriptorUtils.getFqName(o1 as DeclarationDescriptor).asString()
                val secondName = DescriptorUtils.getFqName(o2 as DeclarationDescriptor).asString()
                return d_2.A(firstName, secondName)
            }
            // Mode 5 runs exactly the same comparison as mode 4.
            5 -> {
                val firstName = DescriptorUtils.getFqName(o1 as DeclarationDescriptor).asString()
                val secondName = DescriptorUtils.getFqName(o2 as DeclarationDescriptor).asString()
                return d_2.A(firstName, secondName)
            }
            1 -> {
                return (o1 as OrderedEntry).compareWith(o2 as OrderedEntry)
            }
            0 -> {
                // With tops 10 and 30 the result is -20, so the higher view sorts first; the
                // subtraction can overflow for extreme values.
                return ((o1 as View).top - (o2 as View).top)
            }
            2 -> {
                return d_2.A((o1 as Method).name, (o2 as Method).name)
            }
        }
        // Compares strings from index 4 onward; on a common prefix the shorter one sorts first
        val first = (o1 as String)
        val second = (o2 as String)
        val min = Math.min(first.length, second.length)
        // Characters 0 to 3 are never read, so "abcdX" and "zzzzX" compare as equal.
        var i = 4
        while (i < min) {
            val firstChar = first[i]
            val secondChar = second[i]
            if ((firstChar != secondChar)) {
                // Characters compare by UTF-16 code value, so 'Z' sorts before 'a'.
                return (if ((firstChar >= secondChar)) 1 else -1)
            }
            i += 1
        }
        val firstLength = first.length
        val secondLength = second.length
        // Strings of five characters or fewer are decided by length alone after index 4; "ab" and
        // "cd" give 0, and "key_a" against "key_ab" gives -1.
        if ((firstLength == secondLength)) {
            return 0
        }
        return (if ((firstLength >= secondLength)) 1 else -1)
    }
}
