package util

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import androidx.core.content.res.ResourcesCompat
import ro.priravik.compassandbarometer.R
import java.io.InputStream

/** Decodes the picture at the largest power-of-two reduction that still covers reqWidth x reqHeight; null when it cannot be decoded. */
fun decodeSampledBitmap(stream: InputStream, reqWidth: Int, reqHeight: Int): Bitmap? {
    val bytes = stream.readBytes()
    val options = BitmapFactory.Options()
    options.inJustDecodeBounds = true
    BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
    var sampleSize = 1
    while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
        sampleSize *= 2
    }
    options.inJustDecodeBounds = false
    options.inSampleSize = sampleSize
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
}

/** The compass overlay drawn at reqWidth x reqHeight. */
fun decodeSampledResource(res: Resources, reqWidth: Int, reqHeight: Int): Bitmap {
    val drawable = ResourcesCompat.getDrawable(res, R.drawable.compass_overlay, null)!!
    val bitmap = Bitmap.createBitmap(maxOf(reqWidth, 1), maxOf(reqHeight, 1), Bitmap.Config.ARGB_8888)
    drawable.setBounds(0, 0, bitmap.width, bitmap.height)
    drawable.draw(Canvas(bitmap))
    return bitmap
}
