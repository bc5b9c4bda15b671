/*
 * Renders a page-turn curl on a canvas from two page bitmaps. The next page is drawn underneath,
 * the current page clipped to its unfolded part, and the folded flap as a faint mirrored copy over
 * a back colour, with gradient shadows. The corner code picks the lifted corner, and every
 * geometry switch branches on it. setTouch clamps a touch point and computeFold derives the fold
 * line, clip paths and angle that draw needs, so they must run before draw. turnPage and the
 * animateTo methods move the touch in six steps through animateCurl, running the given action
 * after each frame.
 */
package com.velsator.radialmenu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;

import com.velsator.events.Action;

public final class PageCurlEffect
{
    private int backColor = Color.WHITE;
    // Corner being turned: 1 top-right, 2 top-left, 3 bottom-left, 4 bottom-right.
    private int corner = 4;
    /**
     * Shadow colours derived from backColor in the constructor: much darker, slightly darker,
     * lighter, and the lighter one with zero alpha.
     */
    private int shadowDark;
    private int shadowMid;
    private int shadowLight;
    private int shadowClear;
    private Bitmap currentBitmap;
    private Bitmap nextBitmap;
    /**
     * Identity matrix, so whole-page bitmaps are drawn unscaled at the origin.
     */
    private Matrix matrix = new Matrix();
    /**
     * Position of the lifted corner. It starts exactly on that corner.
     */
    private PointF touch = new PointF();
    private Canvas canvas;
    private Paint shadowPaint;
    private Paint edgePaint;
    private Path curlPath;
    private Path foldPath;
    private GradientDrawable shadowDrawable;
    /**
     * Angle in degrees between the corner-to-touch line and the horizontal, set by computeFold.
     */
    private float angle;
    /**
     * Where the fold line meets the top or bottom edge (foldStart) and the left or right edge
     * (foldEnd).
     */
    private PointF foldStart;
    private PointF foldEnd;

    public PageCurlEffect(Canvas canvas, int corner, Bitmap currentBitmap, Bitmap nextBitmap, int backColor) {
        this.corner = corner;
        this.currentBitmap = currentBitmap;
        this.nextBitmap = nextBitmap;
        this.canvas = canvas;
        this.backColor = backColor;
        float[] currentHSV = new float[3];
        shadowDark = backColor;
        Color.colorToHSV(shadowDark, currentHSV);
        // Scaling the HSV value by 0.2 darkens the colour. For white, value 1 becomes 0.2, which
        // is a grey of about 51.
        currentHSV[2] *= 0.2f;
        shadowDark = Color.HSVToColor(currentHSV);
        float[] HSV = new float[3];
        shadowMid = backColor;
        Color.colorToHSV(shadowMid, HSV);
        HSV[2] *= 0.9f;
        shadowMid = Color.HSVToColor(HSV);
        float[] newHSV = new float[3];
        shadowLight = backColor;
        Color.colorToHSV(shadowLight, newHSV);
        // Adding 0.3 can push the value past 1. HSVToColor pins it, so a white back colour stays
        // white.
        newHSV[2] += 0.3f;
        shadowLight = Color.HSVToColor(newHSV);
        shadowClear = Color.argb(0, Color.red(shadowLight), Color.green(shadowLight), Color.blue(shadowLight));
        shadowPaint = new Paint();
        // An alpha of 30 out of 255 leaves the mirrored page on the flap only faintly visible over
        // the back colour.
        shadowPaint.setAlpha(30);
        shadowPaint.setAntiAlias(true);
        edgePaint = new Paint();
        edgePaint.setAntiAlias(true);
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        int[] colors = new int[2];
        // The second colour stays 0, so the fold shadow fades out to full transparency.
        colors[0] = -872415232;
        shadowDrawable = new GradientDrawable(orientation, colors);
        // Touch starts on the chosen corner. Any other corner code leaves it at (0,0).
        switch (corner) {
            case 4:
                PointF width = new PointF();
                width.x = canvas.getWidth();
                width.y = canvas.getHeight();
                touch = width;
                break;
            case 3:
                PointF height = new PointF();
                height.x = 0.0F;
                height.y = canvas.getHeight();
                touch = height;
                break;
            case 2:
                PointF s = new PointF();
                s.x = 0.0F;
                s.y = 0.0F;
                touch = s;
                break;
            case 1:
                PointF x = new PointF();
                x.x = canvas.getWidth();
                x.y = 0.0F;
                touch = x;
                break;

        }
    }


    private void animateCurl(Action taskAfterTurn, float dx, float dy) {
        // The touch moves in six equal steps of (dx, dy), and each frame is drawn before the
        // action runs. Counting the call after the final frame, the action runs seven times.
        for (int i = 0; i < 6; ++i) {
            setTouch(touch.x + dx, touch.y + dy);
            computeFold();
            draw();
            try {
                taskAfterTurn.run();
            } catch (Exception ex) {
                // Failures in the action are printed and swallowed, so the animation still
                // finishes.
                ex.printStackTrace();
            }
        }
        // Ends on the full next page before the last action call.
        canvas.drawBitmap(nextBitmap, matrix, null);
        try {
            taskAfterTurn.run();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void computeFold() {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        float touchX = touch.x;
        float touchY = touch.y;
        float dY = 0, dX = 0;
        // dX and dY are the distances from the touch to the lifted corner along each axis.
        // setTouch keeps them at least width/30 and height/30.
        switch (corner) {
            case 1:
                dX = width - touchX;
                dY = touchY;
                break;
            case 2:
                dX = touchX;
                dY = touchY;
                break;
            case 3:
                dX = touchX;
                dY = height - touchY;
                break;
            case 4:
                dX = width - touchX;
                dY = height - touchY;
                break;
        }
        float distance = (float) Math.sqrt(dX * dX + dY * dY);
        // The guards give 0 instead of 0/0 when the touch sits exactly on the corner.
        float sin = (dY == 0 && distance == 0) ? 0 : dY / distance;
        float cos = (dX == 0 && distance == 0) ? 0 : dX / distance;
        angle = (float) Math.toDegrees(Math.asin(sin));
        // The fold line is the perpendicular bisector of the corner-to-touch segment. It crosses
        // the horizontal edge distance / (2 cos) from the corner and the vertical edge distance /
        // (2 sin) from it. For example, dX 300 and dY 400 give a distance of 500, an angle of
        // about 53.1°, an xTranslation of about 416.7 and a yTranslation of 312.5.
        float xTranslation = distance / (2 * cos);
        float yTranslation = distance / (2 * sin);
        // curlPath outlines the page minus the corner triangle cut off by the fold line. foldPath
        // is the flap triangle touch, foldEnd, foldStart.
        curlPath = new Path();
        foldPath = new Path();
        foldPath.moveTo(touchX, touchY);
        switch (corner) {
            case 1: {
                foldEnd = new PointF(width, yTranslation);
                foldStart = new PointF(width - xTranslation, 0);
                // There is no moveTo here, so the outline begins at the path's default origin
                // (0,0), the top-left corner.
                curlPath.lineTo(width - xTranslation, 0);
                curlPath.lineTo(width, yTranslation);
                curlPath.lineTo(width, height);
                curlPath.lineTo(0, height);
                foldPath.lineTo(width, yTranslation);
                foldPath.lineTo(width - xTranslation, 0);
            }
            break;
            case 2: {
                foldEnd = new PointF(0, yTranslation);
                foldStart = new PointF(xTranslation, 0);
                curlPath.moveTo(xTranslation, 0);
                curlPath.lineTo(width, 0);
                curlPath.lineTo(width, height);
                curlPath.lineTo(0, height);
                curlPath.lineTo(0, yTranslation);
                foldPath.lineTo(0, yTranslation);
                foldPath.lineTo(xTranslation, 0);
            }
            break;
            case 3: {
                foldEnd = new PointF(0, height - yTranslation);
                foldStart = new PointF(xTranslation, height);
                curlPath.moveTo(0, 0);
                curlPath.lineTo(width, 0);
                curlPath.lineTo(width, height);
                curlPath.lineTo(xTranslation, height);
                curlPath.lineTo(0, height - yTranslation);
                foldPath.lineTo(0, height - yTranslation);
                foldPath.lineTo(xTranslation, height);
            }
            break;
            case 4: {
                foldEnd = new PointF(width, height - yTranslation);
                foldStart = new PointF(width - xTranslation, height);
                curlPath.moveTo(0, 0);
                curlPath.lineTo(width, 0);
                curlPath.lineTo(width, height - yTranslation);
                curlPath.lineTo(foldStart.x, height);
                curlPath.lineTo(0, height);
                foldPath.lineTo(width, height - yTranslation);
                foldPath.lineTo(foldStart.x, height);
            }
            break;
        }
    }

    public final int getCorner() {
        return this.corner;
    }

    public final void setTouch(float x, float y) {
        // Integer division: a 600-pixel-wide canvas gives a border of 20.
        float border = canvas.getWidth() / 30;
        // Each axis is clamped only on the side next to the lifted corner. Left corners keep x at
        // least border and right corners keep x at most width - border, and y is clamped the same
        // way for top and bottom. This keeps dX and dY in computeFold positive, so neither sin nor
        // cos is 0.
        if (((corner == 3) || (corner == 2)) && (x <= border))
            x = border;
        float touchX = x;
        if ((corner != 4) && (corner != 1))
            touchX = x;
        if ((corner == 4) || (corner == 1)) {
            if (x >= -border + canvas.getWidth())
                x = -border + canvas.getWidth();
            touchX = x;
        }
        border = canvas.getHeight() / 30;
        if (((corner == 1) || (corner == 2)) && (y <= border))
            y = border;
        float touchY = y;
        if ((corner != 4) && (corner != 3))
            touchY = y;
        if ((corner == 4) || (corner == 3)) {
            if (y >= -border + canvas.getHeight())
                y = -border + canvas.getHeight();
            touchY = y;
        }
        touch = new PointF(touchX, touchY);
        // The fold is recomputed so that the next draw reflects the new touch.
        computeFold();
    }

    public final boolean turnPage(Action nextPageTask) {
        float dy = 0.0f;
        // When the drag is too short, the current page is drawn again, the action runs once, and
        // the method reports false without animating.
        if (!canCurl()) {
            canvas.drawBitmap(currentBitmap, matrix, null);
            try {
                nextPageTask.run();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
        float dx = 0.0f;
        // Steps are sized so that six of them carry the touch off the page: right corners to x =
        // -width and left corners to x = 2 * width. y heads to the bottom or top edge, where
        // setTouch holds it one thirtieth of the height away. For example, width 600 and touch.x
        // 450 at corner 4 give dx = -1050 / 6 = -175, ending at -600.
        switch (corner) {
            case 4:
                dx = -(canvas.getWidth() + touch.x) / 6.0f;
                dy = (canvas.getHeight() - touch.y) / 6.0f;
                break;
            case 3:
                dx = (canvas.getWidth() * 2 - touch.x) / 6.0f;
                dy = (canvas.getHeight() - touch.y) / 6.0f;
                break;
            case 2:
                dx = (canvas.getWidth() * 2 - touch.x) / 6.0f;
                dy = -touch.y / 6.0f;
                break;
            case 1:
                dx = -(canvas.getWidth() + touch.x) / 6.0f;
                dy = -touch.y / 6.0f;
                break;
        }
        animateCurl(nextPageTask, dx, dy);
        return true;
    }

    public final void draw() {
        Paint linePaint;
        GradientDrawable gradientDrawable;
        int i;
        Path path;
        Matrix flipMatrix;
        Paint backPaint;
        GradientDrawable.Orientation orientation;
        int[] colors;
        // Layers go bottom to top: the next page, the current page clipped to the unfolded area,
        // the fold shadow, the edge lines and edge shadows, then the flap.
        canvas.drawBitmap(nextBitmap, matrix, null);
        canvas.save();
        canvas.clipPath(curlPath);
        canvas.drawBitmap(currentBitmap, matrix, edgePaint);
        canvas.restore();
        canvas.save();
        // Moves the origin to a fold point and rotates it by the fold angle, so the 60-pixel strip
        // lies along the fold line.
        switch (corner) {
            case 4:
                canvas.translate(foldEnd.x, foldEnd.y);
                canvas.rotate(angle);
                break;
            case 3:
                canvas.translate(foldStart.x, foldStart.y);
                canvas.rotate(180 - angle);
                break;
            case 2:
                canvas.translate(foldEnd.x, foldEnd.y);
                canvas.rotate(angle - 180);
                break;
            case 1:
                canvas.translate(foldStart.x, foldStart.y);
                canvas.rotate(-angle);
                break;

        }
        i = (int) Math.max(Math.abs(foldEnd.y) + canvas.getHeight() + 50, Math.abs(foldStart.x) + canvas.getHeight() + 50);

        shadowDrawable.setBounds(0, 0, 60, i);
        shadowDrawable.draw(canvas);
        canvas.restore();
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(2.0f);
        linePaint.setColor(shadowDark);
        // Draws the fold line in the darkest shade, then the two flap edges from the touch point
        // in the mid shade, each 2 px wide.
        canvas.drawLine(foldStart.x, foldStart.y, foldEnd.x, foldEnd.y, linePaint);
        linePaint.setColor(shadowMid);
        canvas.drawLine(touch.x, touch.y, foldEnd.x, foldEnd.y, linePaint);
        canvas.drawLine(touch.x, touch.y, foldStart.x, foldStart.y, linePaint);
        canvas.save();
        canvas.clipPath(curlPath);
        // Casts the shadow of the flap's edges on the page. From the touch point, the axes are
        // turned by amounts built from twice the fold angle, and two 30-px gradient strips are
        // drawn along them.
        canvas.translate(touch.x, touch.y);
        switch (corner) {
            case 4:
                canvas.rotate(2 * angle - 90);
                canvas.translate(-30, -30);
                break;
            case 3:
                canvas.rotate(-2 * angle + 180);
                canvas.translate(-30, -30);
                break;
            case 2:
                canvas.rotate(2 * angle + 90);
                canvas.translate(-30, -30);
                break;
            case 1:
                canvas.rotate(-2 * angle);
                canvas.translate(-30, -30);
                break;

        }
        i = 50 + Math.max(canvas.getHeight(), canvas.getWidth());
        path = new Path();
        // The path starts at the default origin, so (0,0)-(30,30) is a diagonal cut along which
        // the two strips meet instead of overlapping at the corner.
        path.lineTo(30, 30);
        path.lineTo(30, i);
        path.lineTo(0, i);
        canvas.save();
        canvas.clipPath(path);
        orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        colors = new int[2];
        // colors[0] is left 0, so each strip fades from transparent on its outer side to this
        // shade on the side through the touch point.
        colors[1] = 1711276032;
        gradientDrawable = new GradientDrawable(orientation, colors);
        gradientDrawable.setBounds(0, 0, 30, i);
        gradientDrawable.draw(canvas);
        canvas.restore();
        canvas.save();
        path = new Path();
        path.lineTo(30, 30);
        path.lineTo(i, 30);
        path.lineTo(i, 0);
        canvas.clipPath(path);
        orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        colors = new int[2];
        colors[1] = 1711276032;
        gradientDrawable = new GradientDrawable(orientation, colors);
        gradientDrawable.setBounds(0, 0, i, 30);
        gradientDrawable.draw(canvas);
        canvas.restore();
        canvas.restore();
        canvas.save();
        // The flap is filled with the back colour, then the current page is drawn over it mirrored
        // and at alpha 30.
        canvas.clipPath(foldPath);
        flipMatrix = new Matrix();
        switch (corner) {
            case 4:
                flipMatrix.postScale(1.0F, -1.0F);
                // Flips the page vertically, translates it so the lifted corner lands on the touch
                // point, then rotates it about that point. For example, corner 4 maps (width,
                // height) to (width, -height) and then to (touch.x, touch.y).
                flipMatrix.postTranslate(touch.x - canvas.getWidth(), canvas.getHeight() + touch.y);
                flipMatrix.postRotate(angle * 2 + 180, touch.x, touch.y);
                break;

            case 3:
                flipMatrix.postScale(1.0F, -1.0F);
                flipMatrix.postTranslate(touch.x, canvas.getHeight() + touch.y);
                flipMatrix.postRotate(180 - angle * 2, touch.x, touch.y);
                break;

            case 2:
                flipMatrix.postScale(1.0F, -1.0F);
                flipMatrix.postTranslate(touch.x, touch.y);
                flipMatrix.postRotate(angle * 2 + 180, touch.x, touch.y);
                break;

            case 1:
                flipMatrix.postScale(1.0F, -1.0F);
                flipMatrix.postTranslate(touch.x - canvas.getWidth(), touch.y);
                flipMatrix.postRotate(180 - angle * 2, touch.x, touch.y);
                break;

        }
        backPaint = new Paint();
        backPaint.setColor(backColor);
        canvas.drawPath(foldPath, backPaint);
        canvas.drawBitmap(currentBitmap, flipMatrix, shadowPaint);
        canvas.restore();
        canvas.save();
        // Shading across the flap: from a fold point nudged by 1 px, a 100-px gradient runs along
        // the fold line from three fixed colours through shadowLight to transparent.
        canvas.clipPath(foldPath);
        switch (corner) {
            case 4:
                canvas.translate(foldStart.x + 1.0f, foldStart.y + 1.0f);
                canvas.rotate(180 + angle);
                break;

            case 3:
                canvas.translate(foldEnd.x - 1.0f, foldEnd.y + 1.0f);
                canvas.rotate(-angle);
                break;

            case 2:
                canvas.translate(foldStart.x - 1.0f, foldStart.y - 1.0f);
                canvas.rotate(angle);
                break;

            case 1:
                canvas.translate(foldEnd.x + 1.0f, foldEnd.y - 1.0f);
                canvas.rotate(180 - angle);
                break;

        }
        i = (int) Math.max(Math.abs(foldEnd.y) + canvas.getHeight() + 50, Math.abs(foldStart.x) + canvas.getHeight() + 50);


        orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        colors = new int[6];
        colors[0] = -872415232;
        colors[1] = -867941308;
        colors[2] = -863467384;
        colors[3] = shadowLight;
        colors[4] = shadowClear;
        colors[5] = shadowClear;
        gradientDrawable = new GradientDrawable(orientation, colors);
        gradientDrawable.setBounds(0, 0, 100, i);
        gradientDrawable.draw(canvas);
        canvas.restore();
    }

    public final void animateToBottomRight(Action nextPageTask) {
        // Skips canCurl and places the touch directly on the right edge at 80% of the height
        // without setTouch, so the clamping starts with animateCurl's first step. For example, a
        // height of 1000 gives dy = 200 / 6, about 33.3, and dx = -width / 3.
        corner = 4;
        touch.x = canvas.getWidth();
        touch.y = (float) (canvas.getHeight() * 0.8);
        animateCurl(nextPageTask, -(canvas.getWidth() + touch.x) / 6.0f, (canvas.getHeight() - touch.y) / 6.0f);
    }

    public final void animateToBottomLeft(Action nextPageTask) {
        // Mirrors animateToBottomRight for the left edge: dx = 2 * width / 6 takes x from 0 to 2 *
        // width over six steps.
        corner = 3;
        touch.x = 0;
        touch.y = (float) (canvas.getHeight() * 0.8);
        animateCurl(nextPageTask, (canvas.getWidth() * 2 - touch.x) / 6.0f, (canvas.getHeight() - touch.y) / 6.0f);
    }

    public final boolean canCurl() {
        switch (corner) {
            case 4:
            case 1:
                // Right corners need the touch at least a quarter of the width from the right
                // edge, and left corners at least a quarter from the left edge. On a 600-wide
                // canvas, corner 4 curls only for touch.x up to 450 and corner 3 only from 150.
                // The vertical position is not checked, and an unknown corner always passes.
                if (canvas.getWidth() - touch.x < canvas.getWidth() * 0.25)
                    return false;
                break;
            case 3:
            case 2:
                if (touch.x < canvas.getWidth() * 0.25)
                    return false;
                break;
        }
        return true;
    }
}
