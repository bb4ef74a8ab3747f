/*
 * Blurs a bitmap by running repeated box blurs along rows and then along columns, followed by one
 * pass that applies the fractional part of each radius. Each pass reads one pixel array and writes
 * the other transposed. A row pass followed by a column pass with width and height swapped
 * therefore returns the pixels to their original row-major layout.
 */
package com.nornedex.infomation.utils;

import android.graphics.Bitmap;

public class BlurUtils {
    private static float horizontalRadius = 9; // 水平模糊度
    private static float verticalRadius = 9; // 垂直模糊度
    private static int iterations = 5; // 模糊迭代度


    /**
     * 模糊算法，失败时返回原图
     */
    public static Bitmap blur(Bitmap image, float hRadius, float vRadius,
                              int iteration) {
        // Any error, including running out of memory for the two pixel arrays or the new bitmap,
        // makes the method return the input bitmap itself.
        Bitmap blurImage;
        try {

            int width = image.getWidth();
            int height = image.getHeight();
            int wh = width * height;


            int[] pixels = new int[wh];
            int[] tempPixels = new int[wh];
            blurImage = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);

            image.getPixels(pixels, 0, width, 0, 0, width, height);

            // Each iteration is one horizontal and one vertical box pass, and the pair leaves the
            // result back in pixels in row-major order, which the next iteration and the
            // fractional passes rely on.
            for (int i = 0; i < iteration; i++) {
                boxBlur(pixels, tempPixels, width, height, hRadius);
                boxBlur(tempPixels, pixels, height, width, vRadius);

            }
            // These two passes only add the fractional radius; with whole radii such as 9 the
            // fraction is 0 and they copy the pixels unchanged.
            recursiveBlur(pixels, tempPixels, width, height, hRadius);
            recursiveBlur(tempPixels, pixels, height, width, vRadius);
            blurImage.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (OutOfMemoryError e) {
            blurImage = image;
        } catch (Exception e) {
            blurImage = image;
        }
        return blurImage;

    }

    // 按行做盒式模糊，结果转置写入 out
    public static void boxBlur(int in[], int out[], int width, int height,
                               float radius) {
        int widthMinus1 = width - 1;
        // Only the integer part of the radius is used here; a radius of 9.7 gives r = 9 and a
        // window of 19 pixels.
        int r = (int) radius;
        int tableSize = 2 * r + 1;
        // divide[s] is s divided by the window size, rounding down. A channel sum is at most 255
        // times the window size, so it always stays inside the table; for window 19, a sum of 1900
        // maps to 100.
        int divide[] = new int[256 * tableSize];

        for (int i = 0; i < 256 * tableSize; i++)
            divide[i] = i / tableSize;

        int inIndex = 0;
        for (int y = 0; y < height; y++) {
            int a = 0, r1 = 0, g = 0, b = 0;
            // Primes the window for x = 0; offsets before the row start repeat the first pixel, so
            // edges are extended rather than darkened.
            for (int i = -r; i <= r; i++) {
                int rgb = in[inIndex + clamp(i, 0, width - 1)];
                a += 0xFF & (rgb >> 24);
                r1 += 0xFF & (rgb >> 16);
                g += 0xFF & (rgb >> 8);
                b += 0xFF & rgb;
            }

            // Output pixel (x, y) goes to out[y + x * height], writing the row as a column; for
            // width 4 and height 3, pixel (1, 2) lands at index 5.
            int outIndex = y;
            for (int x1 = 0; x1 < width; x1++) {
                out[outIndex] = divide[a] << 24 | divide[r1] << 16| divide[g] << 8 | divide[b];

                // Slides the window one step by adding the pixel entering on the right and
                // dropping the one leaving on the left, both clamped to the row, so each output
                // costs the same work whatever the radius.
                int i1 = x1 + r + 1;
                if (i1 > widthMinus1)
                    i1 = widthMinus1;
                int i2 = x1 - r;
                if (i2 < 0)
                    i2 = 0;
                int rgb1 = in[inIndex + i1];
                int rgb2 = in[inIndex + i2];

                a += (0xFF & (rgb1 >> 24)) - (0xFF & (rgb2 >> 24));
                r1 += ((rgb1 & 0xFF0000) - (rgb2 & 0xFF0000)) >> 16;
                g += ((rgb1 & 0xFF00) - (rgb2 & 0xFF00)) >> 8;
                b += (rgb1 & 0xFF) - (rgb2 & 0xFF);
                outIndex += height;
            }
            inIndex += width;
        }
    }

    // 处理半径的小数部分，结果转置写入 out
    public static void recursiveBlur(int[] in, int[] out, int width,
                                     int height, float blur) {
        // Blends each pixel with its two neighbours by the fractional radius: with fraction 0.5
        // the scale is 0.5, so left 100, centre 100 and right 100 give ((100 + 100) * 0.5 + 100) *
        // 0.5 = 100.
        float fraction = blur - (int) blur;
        float scale = 1.0f / (1.0f + 2.0f * fraction);
        int index = 0;
        for (int y = 0; y < height; y++) {
            int outIndex = y;
            for (int x = 0; x < width; x++) {
                int i1 = index + x;
                // Neighbours outside the row are clamped to the edge pixel.
                int rgb1 = in[index + clamp(x - 1, 0, width - 1)];
                int rgb2 = in[i1];
                int rgb3 = in[index + clamp(x + 1, 0, width - 1)];

                int a0 = (int) (((int) (((0xFF & (rgb1 >> 24)) + (0xFF & (rgb3 >> 24))) * fraction)
                        + (0xFF & (rgb2 >> 24))) * scale);
                int r0 = (int) (((int) (((0xFF & (rgb1 >> 16)) + (0xFF & (rgb3 >> 16))) * fraction)
                        + (0xFF & (rgb2 >> 16))) * scale);
                int g0 = (int) (((int) (((0xFF & (rgb1 >> 8)) + (0xFF & (rgb3 >> 8))) * fraction)
                        + (0xFF & (rgb2 >> 8))) * scale);
                int b0 = (int) (((int) (((0xFF & rgb3) + (0xFF & rgb1)) * fraction)
                        + (0xFF & rgb2)) * scale);

                out[outIndex] = a0 << 24 | r0 << 16 | g0 << 8 | b0;
                outIndex += height;
            }
            index += width;
        }
    }

    /**
     * Limits x to the inclusive range a to b; assumes a is not greater than b.
     */
    public static int clamp(int x, int a, int b) {
        return (x < a) ? a : (x > b) ? b : x;
    }

}
