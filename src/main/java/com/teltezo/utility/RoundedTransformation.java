/*
 * A Picasso transformation that returns a same-size copy of an image, with rounded corners and an
 * optional inset. The area outside the rounded rectangle is left transparent. key() gives each
 * radius and margin pair its own cache identity.
 */
package com.teltezo.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundedTransformation implements Transformation {
    private final int radius;
    private final int margin;

    public RoundedTransformation(final int radius, final int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(final Bitmap source) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // CLAMP makes the shader repeat edge pixels if the drawn area ever reaches past the source
        // bounds.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        // The rectangle is inset by margin on every side. For example, a 100x100 source with
        // margin 5 and radius 10 fills 5 to 95 on both axes, with 10 px corner radii.
        canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius,
                radius, paint);

        // output is always a new bitmap here, so the source is recycled, as Picasso expects when a
        // transformation returns a different bitmap.
        if (source != output) {
            source.recycle();
        }

        return output;
    }

    @Override
    public String key() {
        // Instances with different radius or margin get different keys, so their cached images differ.
        return "rounded(radius=" + radius + ", margin=" + margin + ")";
    }
}
