/*
 * libgpuimage-library: FastBlurFilterNative.initCBlur(int[] argb, w, h, r).
 * Blurs the ARGB pixels in place with a box blur of radius r, run twice
 * (horizontal then vertical each time), which comes close to a Gaussian.
 * Alpha is kept as it was; edges repeat the border pixel.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

/* One box pass along a line of n pixels spaced `step` apart, RGB only. */
static void box_line(uint32_t *px, int n, int step, int r, uint32_t *tmp)
{
    int32_t sr = 0, sg = 0, sb = 0;
    int div = 2 * r + 1;
    for (int i = 0; i < n; i++)
        tmp[i] = px[(size_t)i * step];
    for (int i = -r; i <= r; i++) {
        uint32_t p = tmp[i < 0 ? 0 : i >= n ? n - 1 : i];
        sr += (p >> 16) & 0xff;
        sg += (p >> 8) & 0xff;
        sb += p & 0xff;
    }
    for (int i = 0; i < n; i++) {
        uint32_t a = tmp[i] & 0xff000000u;
        px[(size_t)i * step] = a | (uint32_t)(sr / div) << 16 | (uint32_t)(sg / div) << 8 | (uint32_t)(sb / div);
        uint32_t in = tmp[i + r + 1 >= n ? n - 1 : i + r + 1];
        uint32_t out = tmp[i - r < 0 ? 0 : i - r];
        sr += (int32_t)((in >> 16) & 0xff) - (int32_t)((out >> 16) & 0xff);
        sg += (int32_t)((in >> 8) & 0xff) - (int32_t)((out >> 8) & 0xff);
        sb += (int32_t)(in & 0xff) - (int32_t)(out & 0xff);
    }
}

JNIEXPORT void JNICALL Java_mobi_alriro_lib_filter_cpu_normal_FastBlurFilterNative_initCBlur(
    JNIEnv *env, jclass cls, jintArray pix, jint w, jint h, jint r)
{
    if (!pix || w <= 0 || h <= 0 || r < 1)
        return;
    if ((*env)->GetArrayLength(env, pix) < (jlong)w * h)
        return;
    if (r > (w > h ? w : h))
        r = w > h ? w : h;
    uint32_t *tmp = malloc(sizeof(uint32_t) * (size_t)(w > h ? w : h));
    jint *data = tmp ? (*env)->GetIntArrayElements(env, pix, NULL) : NULL;
    if (!data) {
        free(tmp);
        return;
    }
    uint32_t *px = (uint32_t *)data;
    for (int pass = 0; pass < 2; pass++) {
        for (int y = 0; y < h; y++)
            box_line(px + (size_t)y * w, w, 1, r, tmp);
        for (int x = 0; x < w; x++)
            box_line(px + x, h, w, r, tmp);
    }
    (*env)->ReleaseIntArrayElements(env, pix, data, 0);
    free(tmp);
}
