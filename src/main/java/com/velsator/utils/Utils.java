package com.velsator.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import com.velsator.R;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * Класс со статическими функциями для работы со строками и их отрисовкой
 */
public class Utils {
    private static Bitmap[] loadingFrames;
    private static Bitmap loading;
    private static int speed[];
    private static final int fastScrollMaxSpeed = 200;

    /**
     * функция для подготовки шрифтов
     * @param fontFamily семейство шрифтов
     * @param fontStyle стиль шрифта (обычный, жирный, курсив)
     * @param fontSize размер шрифта
     * @return объект шрифта
     */
    public static TextPaint getFont(Typeface fontFamily, int fontStyle, int fontSize) {
        Typeface font = Typeface.create(fontFamily, fontStyle);
        TextPaint paint = new TextPaint();
        paint.setTypeface(font);
        paint.setTextSize(fontSize);
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * Функция для ресайза Bitmap
     * @param image исходный Bitmap
     * @param maxWidth новая ширина
     * @param macHeight новая высота
     * @return новый Bitmap
     */
    public static Bitmap resizeImageLow(Bitmap image, int maxWidth, int macHeight) {
        return Bitmap.createScaledBitmap(image, maxWidth, macHeight, true);
    }

    /**
     * Функция для ресайза Bitmap
     * @param source исходный Bitmap
     * @param maxWidth новая ширина
     * @param maxHeight новая высота
     * @return новый Bitmap
     */
    public static Bitmap resizeImageHigh1(Bitmap source, int maxWidth,
                                          int maxHeight) {
        // Draws the source scaled independently on each axis into a new ARGB_8888 bitmap, so the
        // aspect ratio is not kept unless the caller keeps it.
        Bitmap bitmap = Bitmap.createBitmap(maxWidth, maxHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setAntiAlias(true);
        Matrix matrix = new Matrix();
        matrix.postScale(((float) maxWidth / source.getWidth()),
                ((float) maxHeight / source.getHeight()));
        canvas.drawBitmap(source, matrix, paint);
        return bitmap;
    }

    /**
     * Функция для ресайза Bitmap
     * @param source исходный Bitmap
     * @param newWidth новая ширина
     * @param newHeight новая высота
     * @return новый Bitmap
     */
    public static Bitmap resizeImageHigh(Bitmap source, int newWidth, int newHeight) {
        int x, y, w, h, c, r, g, b, a, rs, gs, bs, as, s, e, f;
        w = source.getWidth();
        h = source.getHeight();
        Log.i("size", w + ":" + h);
        int nw = newWidth;
        int nh = newHeight;
        // Intermediate buffers take w*h, nw*h and nw*nh ints, so large bitmaps need three
        // full-size int arrays at once.
        int[] colors = new int[w * h];
        source.getPixels(colors, 0, w, 0, 0, w, h);
        int[] res = new int[nw * h];
        int[] res1 = new int[nw * nh];
        // сначала масштабирование по ширине (colors -> res), затем по высоте (res -> res1)
        if (nw < w) {
            {
                // Width downscale uses fixed-point area averaging: each output pixel covers
                // exactly w source units, each source pixel contributes nw units, so every channel
                // sum is divided by w. For example, w=3, nw=2 gives an output made from one full
                // source pixel and half of the next.
                int index = 0, index1 = 0;
                for (y = 0; y < h; y++) {
                    index = y * w;
                    index1 = y * nw;
                    e = 0;
                    a = r = g = b = 0;
                    for (x = 0; x < nw; x++) {
                        f = w;
                        rs = gs = bs = as = 0;
                        // The variable e holds how much of the last source pixel was left over for
                        // this output pixel; its weighted colour is carried in before reading new
                        // pixels.
                        if (e != 0) {
                            rs = r * e;
                            gs = g * e;
                            bs = b * e;
                            as = a * e;
                            f -= e;
                        }
                        while (f > 0) {
                            a = (colors[index] >> 24) & 255;
                            r = (colors[index] >> 16) & 255;
                            g = (colors[index] >> 8) & 255;
                            b = colors[index++] & 255;
                            if (f > nw) {
                                rs += r * nw;
                                gs += g * nw;
                                bs += b * nw;
                                as += a * nw;
                            } else {
                                rs += r * f;
                                gs += g * f;
                                bs += b * f;
                                as += a * f;
                                // The current source pixel is only partly used here; the remainder
                                // nw - f is carried into the next output pixel.
                                e = nw - f;
                                // With 8-bit channels, sums reach at most 255*w before division,
                                // so int does not overflow for any realistic width.
                                res[index1++] = (rs / w << 16)
                                        | (gs / w << 8) | (bs / w)
                                        | (as / w << 24);
                            }
                            f -= nw;
                        }
                    }
                }
            }
        } else {
            {
                // Width upscale: every output pixel spans f=w units and each source pixel supplies
                // nw units, so one source pixel feeds several output pixels, blending at the
                // boundary.
                int index = 0, index1 = 0;
                f = w;
                for (y = 0; y < h; y++) {
                    index = y * w;
                    index1 = y * nw;
                    e = 0;
                    a = r = g = b = 0;
                    for (x = 0; x < nw; x++) {
                        rs = gs = bs = as = 0;
                        // While fewer than w units of the current source pixel remain, the
                        // leftover part is mixed with the next source pixel; otherwise the output
                        // is filled entirely from the current pixel.
                        if (e < f) {
                            if (e != 0) {
                                rs = r * e;
                                gs = g * e;
                                bs = b * e;
                                as = a * e;
                            }
                            a = (colors[index] >> 24) & 255;
                            r = (colors[index] >> 16) & 255;
                            g = (colors[index] >> 8) & 255;
                            b = colors[index++] & 255;
                            s = f - e;
                            rs += r * s;
                            gs += g * s;
                            bs += b * s;
                            as += a * s;
                            e = nw - s;
                        } else {
                            e -= f;
                            rs = r * f;
                            gs = g * f;
                            bs = b * f;
                            as = a * f;
                        }

                        // Sums are divided by w because each output pixel always accumulates
                        // exactly w weight units.
                        res[index1++] = (rs / w << 16) | (gs / w << 8)
                                | (bs / w) | (as / w << 24);
                    }
                }
            }
        }
        // по высоте альфа-канал только определяет, будет ли пиксель непрозрачным или полностью прозрачным
        if (nh < h) {
            {
                int index = 0, index1 = 0;
                for (y = 0; y < nw; y++) {
                    index = y;
                    index1 = y;
                    e = 0;
                    a = r = g = b = 0;
                    for (x = 0; x < nh; x++) {
                        f = h;
                        rs = gs = bs = as = 0;
                        if (e != 0) {
                            rs = r * e;
                            gs = g * e;
                            bs = b * e;
                            as = a;
                            f -= e;
                        }
                        while (f > 0) {
                            c = res[index];
                            // Alpha is kept as the raw top byte, not shifted, so as only tells
                            // whether any contributing pixel had non-zero alpha; the result is
                            // either fully opaque or zero.
                            a = c & 0xff000000;
                            r = (c >> 16) & 255;
                            g = (c >> 8) & 255;
                            b = c & 255;
                            index += nw;
                            if (f > nh) {
                                rs += r * nh;
                                gs += g * nh;
                                bs += b * nh;
                                as += a;
                            } else {
                                rs += r * f;
                                gs += g * f;
                                bs += b * f;
                                as += a;
                                e = nh - f;
                                // Any non-zero alpha among the contributing pixels makes the
                                // output fully opaque; otherwise the pixel is cleared entirely,
                                // including its colour.
                                if (as != 0) {
                                    res1[index1] = (rs / h << 16)
                                            | (gs / h << 8) | (bs / h)
                                            | (255 << 24);
                                } else {
                                    res1[index1] = 0;
                                }

                                // Output moves down one row in the same column.
                                index1 += nw;
                            }
                            f -= nh;
                        }
                    }
                }
            }
        } else {
            {
                int index = 0, index1 = 0;
                f = h;
                for (y = 0; y < nw; y++) {
                    index = y;
                    index1 = y;
                    e = 0;
                    a = r = g = b = 0;
                    for (x = 0; x < nh; x++) {
                        rs = gs = bs = as = 0;
                        if (e < f) {
                            if (e != 0) {
                                rs = r * e;
                                gs = g * e;
                                bs = b * e;
                                as = a;
                            }
                            c = res[index];
                            a = c & 0xff000000;
                            r = (c >> 16) & 255;
                            g = (c >> 8) & 255;
                            b = c & 255;
                            index += nw;
                            s = f - e;
                            rs += r * s;
                            gs += g * s;
                            bs += b * s;
                            as += a;
                            e = nh - s;
                        } else {
                            e -= f;

                            rs = r * f;
                            gs = g * f;
                            bs = b * f;
                            as = a;
                        }
                        if (as != 0) {
                            res1[index1] = (rs / h << 16) | (gs / h << 8)
                                    | (bs / h) | (255 << 24);
                        } else {
                            res1[index1] = 0;
                        }

                        index1 += nw;
                    }
                }
            }
        }
        return Bitmap.createBitmap(res1, nw, nh,
                Bitmap.Config.ARGB_8888);
    }

    /**
     * Функция для отображения размера файла
     * @param size размер в байтах
     * @return размер в нужных единицах ("12.5KB", "2.0MB")
     */
    public static String getFileSize(long size) {
        // Negative sizes are shown as 0 B.
        if (size < 0)
            size = 0;
        float fsize = (float) size;
        // Thresholds are inclusive: exactly 1024 bytes prints "1024 B", and 1536 prints "1.5KB".
        if (fsize <= 1024) {
            return "" + size + " B";
        } else if (fsize > 1024 && fsize <= 1024 * 1024) {
            float kbsize = (float) size / 1024;
            return "" + roundDouble(kbsize, 1) + "KB";
        } else if (fsize > 1024 * 1024 && fsize <= 1024 * 1024 * 1024) {
            float mbsize = (float) size / (1024 * 1024);
            return "" + roundDouble(mbsize, 1) + "MB";
        } else {
            float gbsize = (float) size / (1024 * 1024 * 1024);
            return "" + roundDouble(gbsize, 1) + "GB";
        }
    }

    /**
     * Функция для округления числа до N знаков после запятой
     * @param number число
     * @param precision точность округления (сколько знаков после запятой)
     * @return округленное число
     */
    public static double roundDouble(double number, int precision) {
        // Truncates rather than rounds: 2.789 with precision 1 gives 2.7. Zero returns early.
        if (number == 0) {
            return number;
        }

        String p = Double.toString(number);

        // Double.toString may use exponent form such as 1.0E10; the text after the dot then
        // includes the exponent, and truncation can drop it.
        if (p.indexOf(".") > 0) {
            String k;
            k = p.substring(p.indexOf(".") + 1);
            int kl = k.length();

            int stpos = p.indexOf(".") + 1;
            // The end index never goes past the available digits, so a precision larger than the
            // fraction length keeps the number as is.
            int endpos = stpos + precision < kl + stpos ? stpos + precision : kl + stpos;

            p = "" + p.substring(0, p.indexOf(".")) + "."
                    + p.substring(p.indexOf(".") + 1, endpos);
            return Double.parseDouble(p);
        } else {
            return number;
        }
    }

    /**
     * Функция для преобразования даты в удобочитаемый вид
     * @param date дата
     * @return дата в виде "11/10/2014 16:00:00"
     */
    public static String getDateString(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH начинается с 0
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);
        // Each field is zero-padded to two digits, with month first.
        String d = (month > 9 ? "" + month : "0" + month) + "/"
                + (day > 9 ? "" + day : "0" + day) + "/" + year + " "
                + (hour > 9 ? "" + hour : "0" + hour) + ":"
                + (min > 9 ? "" + min : "0" + min) + ":"
                + (sec > 9 ? "" + sec : "0" + sec);
        return new String(d);
    }

    /**
     * Обрезание текста, чтобы всегда было видно, насколько длинное название у файла
     * @param text исходное название
     * @param paint шрифт, который будет использоаться для отображения текста - для подсчета длины текста
     * @param w ширина, в которую нужно вписаться
     * @param cutString завершение строки (например, "..." - для Parallels Setup with Snapshot Manager.pdf получим Parallels Setup wit...)
     * @return обрезанный текст
     */
    public static String cutText(String text, TextPaint paint, int w, String cutString) {
        // The text is returned unchanged only if it is strictly narrower than w.
        if (paint.measureText(text) < w) {
            return text;
        } else {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < text.length(); i++) {
                // Each candidate is measured together with the ending, so the result including
                // cutString fits within w.
                String textNew = sb.toString() + text.charAt(i) + cutString;
                if (paint.measureText(textNew) > w) {
                    return sb.toString() + cutString;
                }
                // Index i in textNew is the same character as text.charAt(i), because sb already
                // holds exactly i characters.
                sb.append(textNew.charAt(i));
            }
            return sb.toString();
        }
    }

    /**
     * Обрезание текста, чтобы всегда было видно, насколько длинное название у файла (завершение строки "...")
     * @param text исходное название
     * @param paint шрифт, который будет использоаться для отображения текста - для подсчета длины текста
     * @param w ширина, в которую нужно вписаться
     * @return обрезанный текст
     */
    public static String cutText(String text, TextPaint paint, int w) {
        return cutText(text, paint, w, "...");
    }

    /**
     * Получение скорости быстрой прокрутки спика
     * @param scrolled величина прокрутки (если 0, то не надо прокручивать, если менее 0, то прокручиваем вверх, иначе вниз)
     * @return массив со скоростями прокрутки
     */
    public static int[] getFastScrollSteps(int scrolled) {  //0-1, 2-1, 4-1, 5-1, 6-1, 7-1, 8-2, 9-2, 10-2, 11-3, 12-3, 13-4, 14-5, 15-6, 16-7, 17-9, 18-12, 19-16, 20-23, 21-35, 22-50, 23-80, 24-130
        // Zero scroll produces an empty array; otherwise s is the sign, +1 or -1.
        if (scrolled == 0)
            return new int[]{};
        int s = scrolled / Math.abs(scrolled);
        int sc = Math.abs(scrolled);
        int cur = 0;
        int k = 0;
        // Accumulates the speed table until the running total reaches the requested distance; the
        // final step is trimmed so the steps add up to exactly |scrolled|. For example, scrolled=3
        // takes steps 1,0,1,1, totalling 3.
        for (k = 0; k < speed.length; k++) {
            cur += speed[k];
            if (cur >= sc) {
                break;
            }
        }
        // If the first step already covers the distance, a single step of 1 in the scroll
        // direction is returned.
        if (k > 0) {
            int s1[] = new int[k + 1];
            System.arraycopy(speed, 0, s1, 0, k + 1);
            s1[k] -= (cur - sc);
            for (int i = 0; i < s1.length; i++) {
                s1[i] *= s;
            }
            return s1;
        }
        return new int[]{1 * s};
    }

    static {
        // Unset entries stay 0, so speed[1] and speed[3] add no distance. The last entry, 100000,
        // makes the loop stop for any distance up to about that total.
        speed = new int[32 + 1];

        speed[0] = 1;
        speed[2] = 1;
        speed[4] = 1;
        speed[5] = 1;
        speed[6] = 1;
        speed[7] = 1;
        speed[8] = 2;
        speed[9] = 2;
        speed[10] = 2;
        speed[11] = 3;
        speed[12] = 3;
        speed[13] = 4;
        speed[14] = 5;
        speed[15] = 6;
        speed[16] = 7;
        speed[17] = 9;
        speed[18] = 12;
        speed[19] = 16;
        speed[20] = 23;
        speed[21] = 35;
        speed[22] = 50;
        speed[23] = 80;
        speed[24] = 130;
        speed[25] = fastScrollMaxSpeed;
        speed[26] = fastScrollMaxSpeed;
        speed[27] = fastScrollMaxSpeed;
        speed[28] = fastScrollMaxSpeed;
        speed[29] = fastScrollMaxSpeed;
        speed[30] = fastScrollMaxSpeed;
        speed[31] = fastScrollMaxSpeed;
        speed[32] = 100000;
    }

    /**
     * Вписываются ли кнопки на нижней панели в экран телефона.
     * @return true, если кнопки вписываются
     */
    public static boolean fitFooterButtons() {
        return true;
    }

    public static String getFileExtension(String fileName) {
        // A leading dot, as in ".txt", counts as having no extension; otherwise everything after
        // the last dot is taken, in upper case.
        if (fileName.indexOf(".") > 0) {
            return fileName.substring(fileName.lastIndexOf('.') + 1).toUpperCase();
        } else {
            return "";
        }
    }

    public static String getFileName(String filePath) {
        // The search starts before the final character, so a trailing separator in "a/b/" is kept
        // and "b/" is returned.
        int startPos = filePath.lastIndexOf(File.separator, filePath.length() - 2);
        // When the only separator is at index 0 or none exists, the whole path is returned.
        return startPos > 0 ? filePath.substring(startPos + 1) : filePath;
    }

    /**
     * Clamps value into [minValue, maxValue]; if min exceeds max, maxValue wins.
     */
    public static int getInteger(int value, int minValue, int maxValue) {
        if (value < minValue) {
            value = minValue;
        }
        return value > maxValue ? maxValue : value;
    }

    public static int getInteger(String value, int minValue, int maxValue) {
        // Integer.parseInt throws NumberFormatException for text that is not a number.
        return getInteger(Integer.parseInt(value), minValue, maxValue);
    }

    /**
     * Функция для определения, сколько байтов занимает символ в кодировке UTF-8
     * (Символы Юникода кодируются от 1 и более байтов: первый бит 0 — текущий UTF-char
     * заканчивается на текущем байте, старшие биты 110 — начало 2-байтового utf-символа,
     * 1110 – 3-байтового utf-символа, 11110 – 4-байтового)
     * //European languages
     * Mins Chars
     * 0x0000 0x0080 Basic Latin (most punctuation and digits)
     * 0x0080 0x00FF Latin1 Supplement (accented letters) (most European and American languages)
     * 0x0100 0x017F Latin Extended-A (more accented letters)
     * 0x0180 0x024F Latin Extended-B (other letters)
     * <p/>
     * @param c исходный char
     * @return кол-во байтов
     */
    public static int getUTFCharSize(char c) {
        // A Java char is at most 0xFFFF, so the 4-byte branch is never reached; each half of a
        // surrogate pair is counted as 3.
        if (c < 0x80) {
            return 1;
        } else if (c < 0x800) {
            return 2;
        } else if (c < 0x10000) {
            return 3;
        } else {
            return 4;
        }
    }

    /**
     * Функция для разбивки текста на строки
     * @param text - исходный текст
     * @param paint - параметры шрифта
     * @param w - ширина, в пределах которой растягиваются
     * @return разбитый по строкам текст
     */
    public static String[] splitToLines(String text, TextPaint paint, int w) {  //разбиение текст на строки с учетом ширины строки
        String[] lines = null;
        if (text != null && !"".equals(text)) {
            // Words are split on single spaces, so several spaces in a row give empty words.
            lines = text.split(" ");
            if (lines.length <= 1) {
                return lines;
            } else {
                String[] strings = new String[lines.length];
                int pos = 0;
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < lines.length; i++) {
                    // A word is added while the line so far plus the word is narrower than w; the
                    // space between them is not measured.
                    if (paint.measureText(sb.toString().trim() + lines[i]) < w) {
                        sb.append(lines[i] + " ");
                    } else {
                        // A word wider than w on its own still gets a line to itself.
                        if (sb.length() > 0) {
                            strings[pos++] = sb.toString().trim();
                        }
                        sb = new StringBuffer();
                        sb.append(lines[i] + " ");
                    }
                }
                if (sb.length() > 0) {
                    strings[pos] = sb.toString().trim();
                }
                // Returns only the filled lines. Null or empty text returns null, and a single
                // word comes back unsplit.
                lines = new String[pos + 1];
                System.arraycopy(strings, 0, lines, 0, pos + 1);
            }
        }
        return lines;
    }

    /**
     * Получение кадра анимации для иконки загрузки
     * @return Bitmap с нужным кадром
     */
    public static Bitmap getLoadingFrame(int frame) {
        prepareLoadingImage();
        // The frame must lie in [0, getLoadingFrameLength()).
        return loadingFrames[frame];
    }

    /**
     * Число кадров в анимации иконки загрузки
     * @return число кадров
     */
    public static int getLoadingFrameLength() {
        prepareLoadingImage();
        return loadingFrames.length;
    }

    /**
     * Подготовка анимации иконки загрузки
     */
    synchronized private static void prepareLoadingImage() {
        // Done once under the class lock. The strip is cut into square frames whose side is the
        // strip height, so any leftover width narrower than a frame is ignored.
        if (loading == null) {
            loading = UI.getImage(R.drawable.la);

            int count = loading.getWidth() / loading.getHeight();
            loadingFrames = new Bitmap[count];

            for (int i = 0; i < count; i++) {
                int size = loading.getHeight();
                loadingFrames[i] = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(loadingFrames[i]);
                c.drawBitmap(loading, new Rect(size * i, 0, size * i + size, size), new Rect(0, 0, size, size), null);
            }
        }
    }
}
