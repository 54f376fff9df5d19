package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

/**
 * The named looks, by position: 0 None, 1 Amaro, 2 Rise, 3 Hudson, 4 XproII, 5 Sierra, 6 Lomofi,
 * 7 EarlyBird, 8 Sutro, 9 Toaster, 10 Brannan, 11 InkWell, 12 Walden, 13 Hefe, 14 Valencia,
 * 15 NasheVille, 16 1977, 17 LordKelvin.
 */
public class FilterHelper {

    /**
     * Each look: saturation, gain (r, g, b), lift of the shadows (r, g, b), gamma, vignette.
     * Any position outside 1 to 17 gives None.
     */
    public static InstaFilter getFilter(Context context, int position) {
        switch (position) {
            case 1: // Amaro: brighter, airy, a touch of cyan in the shadows
                return new InstaFilter(1.1f, new float[]{1.10f, 1.08f, 1.00f}, new float[]{0.02f, 0.06f, 0.08f}, 0.85f, 0.2f);
            case 2: // Rise: soft, warm glow
                return new InstaFilter(0.9f, new float[]{1.08f, 1.02f, 0.90f}, new float[]{0.08f, 0.05f, 0.00f}, 0.90f, 0.1f);
            case 3: // Hudson: cool, blue cast
                return new InstaFilter(1.0f, new float[]{0.90f, 1.00f, 1.15f}, new float[]{0.00f, 0.02f, 0.08f}, 1.00f, 0.4f);
            case 4: // XproII: strong colour, yellow highlights, blue shadows, hard vignette
                return new InstaFilter(1.3f, new float[]{1.15f, 1.05f, 0.80f}, new float[]{0.00f, 0.00f, 0.10f}, 1.20f, 0.5f);
            case 5: // Sierra: faded and soft
                return new InstaFilter(0.75f, new float[]{1.05f, 1.00f, 0.95f}, new float[]{0.10f, 0.08f, 0.06f}, 0.95f, 0.2f);
            case 6: // Lomofi: saturated, high contrast, dark corners
                return new InstaFilter(1.5f, new float[]{1.05f, 1.05f, 0.95f}, new float[]{0.00f, 0.00f, 0.00f}, 1.30f, 0.6f);
            case 7: // EarlyBird: washed-out sepia warmth
                return new InstaFilter(0.7f, new float[]{1.10f, 1.00f, 0.80f}, new float[]{0.10f, 0.06f, 0.02f}, 0.90f, 0.4f);
            case 8: // Sutro: dark, muted purple-brown
                return new InstaFilter(0.6f, new float[]{1.00f, 0.90f, 0.95f}, new float[]{0.02f, 0.00f, 0.04f}, 1.20f, 0.6f);
            case 9: // Toaster: burnt orange, red lifted shadows
                return new InstaFilter(1.1f, new float[]{1.20f, 0.95f, 0.80f}, new float[]{0.12f, 0.02f, 0.00f}, 1.00f, 0.5f);
            case 10: // Brannan: low saturation, high contrast, metallic
                return new InstaFilter(0.8f, new float[]{1.05f, 1.05f, 0.95f}, new float[]{0.05f, 0.05f, 0.00f}, 1.30f, 0.2f);
            case 11: // InkWell: black and white
                return new InstaFilter(0.0f, new float[]{1.00f, 1.00f, 1.00f}, new float[]{0.00f, 0.00f, 0.00f}, 1.10f, 0.0f);
            case 12: // Walden: pale yellow, washed out
                return new InstaFilter(1.0f, new float[]{1.00f, 1.05f, 0.85f}, new float[]{0.08f, 0.08f, 0.00f}, 0.85f, 0.2f);
            case 13: // Hefe: rich warm contrast
                return new InstaFilter(1.3f, new float[]{1.10f, 1.00f, 0.90f}, new float[]{0.00f, 0.00f, 0.00f}, 1.20f, 0.5f);
            case 14: // Valencia: faded warm
                return new InstaFilter(0.9f, new float[]{1.08f, 1.00f, 0.92f}, new float[]{0.06f, 0.03f, 0.02f}, 0.95f, 0.0f);
            case 15: // NasheVille: pink-purple lifted shadows
                return new InstaFilter(0.9f, new float[]{1.00f, 0.95f, 1.05f}, new float[]{0.15f, 0.05f, 0.10f}, 0.90f, 0.0f);
            case 16: // 1977: rosy red tint
                return new InstaFilter(0.9f, new float[]{1.15f, 0.95f, 0.95f}, new float[]{0.12f, 0.00f, 0.05f}, 0.90f, 0.0f);
            case 17: // LordKelvin: strong orange
                return new InstaFilter(1.2f, new float[]{1.25f, 1.00f, 0.70f}, new float[]{0.05f, 0.02f, 0.00f}, 0.90f, 0.0f);
            default: // None
                return new InstaFilter();
        }
    }
}
