/*
 * Supplies a minimal bitmap pool and source, plus a helper that picks a type projection for an
 * erased type parameter. Both allocation methods create a new Bitmap on every call, and the
 * release method recycles the bitmap at once, so nothing is kept between calls. The cache-key,
 * level and no-argument callbacks do nothing. The companion method g needs no instance and
 * branches on the attributes' kind, their flexibility code and the parameter's variance.
 */
package com.google.android.material.internal

import android.animation.ValueAnimator
import android.graphics.Bitmap
import bitmaps.BitmapSource
import descriptors.TypeParameterDescriptor
import errors.NoBranchMatchedException
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import javatypes.JavaTypeAttributes
import keys.CacheKeyUpdater
import pool.BitmapPool
import resolve.DescriptorUtils
import storage.StorageManager
import storage.StorageNames
import types.SimpleType
import types.TypeAttributes
import types.TypeParameterUpperBoundEraser
import types.TypeProjection
import types.TypeProjections
import types.Variance

open class a0_2 : BitmapPool, CacheKeyUpdater, BitmapSource {
    constructor()

    constructor(storageManager: StorageManager) {
        val label: String = StorageNames.DEFAULT
        ConcurrentHashMap<Any, Any>(3, 1.0f, 2)
    }

    constructor(values: IntArray, animator: ValueAnimator) {
    }

    override fun a(bitmap: Bitmap) {
        // The bitmap is recycled at once rather than stored, so callers must not use it after
        // passing it here.
        bitmap.recycle()
    }

    override fun b(width: Int, height: Int, config: Bitmap.Config): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, config)
        return bitmap
    }

    override fun c(keyBytes: ByteArray, value: Any?, digest: MessageDigest) {
    }

    override fun d(width: Int, height: Int, config: Bitmap.Config): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, config)
        return bitmap
    }

    override fun e(level: Int) {
    }

    override fun f() {
    }

    companion object {
        @JvmStatic
        fun g(typeParameter: TypeParameterDescriptor, typeAttr: TypeAttributes, typeParameterUpperBoundEraser: TypeParameterUpperBoundEraser, erasedUpperBound: SimpleType): TypeProjection {
            val isJavaAttributes: Boolean = (typeAttr is JavaTypeAttributes)
            val outVariance: Variance = Variance.OUT_VARIANCE
            // Attributes that are not JavaTypeAttributes skip all flexibility handling and yield
            // an out projection of the erased bound.
            if (!isJavaAttributes) {
                return TypeProjection(erasedUpperBound, outVariance)
            }
            var attributes: JavaTypeAttributes = typeAttr as JavaTypeAttributes
            if (!attributes.isRaw) {
                attributes = attributes.withFlexibility(1)
            }
            val flexibility: Int = com.bumptech.glide.j_2.f(attributes.flexibility)
            val invariant: Variance = Variance.INVARIANT
            val projection: TypeProjection
            // Codes 0 and 1 go on to the variance checks, code 2 gives an invariant projection of
            // the erased bound, and any other value throws NoBranchMatchedException.
            if (flexibility != 0 && flexibility != 1) {
                if (flexibility != 2) {
                    throw NoBranchMatchedException(0, 0)
                }
                projection = TypeProjection(erasedUpperBound, invariant)
            } else if (!typeParameter.getVariance().allowsOutPosition) {
                projection = TypeProjection(DescriptorUtils.getBuiltIns(typeParameter).getDefaultBound(), invariant)
            } else {
                // A bound whose constructor has two parameters yields an out projection of that
                // bound, while an empty parameter list yields a star projection for typeParameter.
                val parameters = erasedUpperBound.getConstructor().getParameters()
                // A bound without type parameters keeps an out projection; otherwise a star projection is used
                projection = if (!parameters.isEmpty()) TypeProjection(erasedUpperBound, outVariance) else TypeProjections.starProjection(typeParameter, attributes)
            }
            return projection
        }
    }
}
