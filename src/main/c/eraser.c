/*
 * The native library "eraser": the auto tool's flood fill and the extractor's watershed for
 * EraserActivity, and the edge passes of FeatherActivity. Pixels are Android ARGB ints.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define ALPHA(p) (((unsigned int) (p)) >> 24)

/* Keeps in out only the marked (non-zero) pixels 4-connected to (x, y); the others become 0. */
JNIEXPORT void JNICALL Java_com_ixdator_android_eraser_EraserActivity_nativeFloodFill(
        JNIEnv *env, jobject thiz, jintArray outArray, jint width, jint height, jint x, jint y) {
    int size = width * height;
    jint *out = (*env)->GetIntArrayElements(env, outArray, NULL);
    unsigned char *reached = calloc(size, 1);
    int *stack = malloc(sizeof(int) * (size + 1));
    int top = 0;
    if (x >= 0 && y >= 0 && x < width && y < height && out[y * width + x] != 0) {
        stack[top++] = y * width + x;
        reached[y * width + x] = 1;
    }
    while (top > 0) {
        int p = stack[--top];
        int px = p % width;
        int next[4] = { px > 0 ? p - 1 : -1, px < width - 1 ? p + 1 : -1, p - width, p + width };
        for (int i = 0; i < 4; i++) {
            int q = next[i];
            if (q >= 0 && q < size && !reached[q] && out[q] != 0) {
                reached[q] = 1;
                stack[top++] = q;
            }
        }
    }
    for (int i = 0; i < size; i++) {
        if (!reached[i]) out[i] = 0;
    }
    free(stack);
    free(reached);
    (*env)->ReleaseIntArrayElements(env, outArray, out, 0);
}

/* The colour difference of two pixels: the largest difference of their four channels. */
static int difference(jint a, jint b) {
    int most = 0;
    for (int shift = 0; shift < 32; shift += 8) {
        int d = abs((int) ((a >> shift) & 0xFF) - (int) ((b >> shift) & 0xFF));
        if (d > most) most = d;
    }
    return most;
}

typedef struct { int *items; int count; int room; } Bucket;

static void push(Bucket *buckets, int *lowest, int priority, int item) {
    Bucket *b = &buckets[priority];
    if (b->count == b->room) {
        b->room = b->room ? b->room * 2 : 64;
        b->items = realloc(b->items, sizeof(int) * b->room);
    }
    b->items[b->count++] = item;
    if (priority < *lowest) *lowest = priority;
}

/*
 * Marker-controlled watershed. out holds the markers: Color.BLUE keeps, Color.RED removes. Both
 * regions grow over the image, the pixel across the smallest colour difference first, until every
 * pixel belongs to one; the remove region then becomes transparent in src. Without a keep or a
 * remove marker, src stays as it is and the result is false.
 */
JNIEXPORT jboolean JNICALL Java_com_ixdator_android_eraser_EraserActivity_nativeWaterShed(
        JNIEnv *env, jobject thiz, jintArray srcArray, jintArray outArray, jint width, jint height) {
    const jint keep = (jint) 0xFF0000FF, removed = (jint) 0xFFFF0000;
    int size = width * height;
    jint *src = (*env)->GetIntArrayElements(env, srcArray, NULL);
    jint *out = (*env)->GetIntArrayElements(env, outArray, NULL);
    unsigned char *label = calloc(size, 1); /* 0 unmarked, 1 keep, 2 remove */
    unsigned char *grown = calloc(size, 1);
    Bucket buckets[256];
    int lowest = 256, keeps = 0, removes = 0;
    memset(buckets, 0, sizeof(buckets));
    for (int i = 0; i < size; i++) {
        if (out[i] == keep) { label[i] = 1; keeps++; }
        else if (out[i] == removed) { label[i] = 2; removes++; }
    }
    jboolean done = keeps > 0 && removes > 0;
    if (done) {
        /* An item is a pixel of a region: the pixel's index twice, plus one for the remove region. */
        for (int i = 0; i < size; i++) {
            if (label[i]) push(buckets, &lowest, 0, i * 2 + label[i] - 1);
        }
        while (lowest < 256) {
            Bucket *b = &buckets[lowest];
            if (b->count == 0) { lowest++; continue; }
            int item = b->items[--b->count];
            int p = item / 2, region = item % 2 + 1;
            if (grown[p] || (label[p] && label[p] != region)) continue;
            label[p] = region;
            grown[p] = 1;
            int px = p % width;
            int next[4] = { px > 0 ? p - 1 : -1, px < width - 1 ? p + 1 : -1, p - width, p + width };
            for (int i = 0; i < 4; i++) {
                int q = next[i];
                if (q >= 0 && q < size && !label[q]) {
                    push(buckets, &lowest, difference(src[p], src[q]), q * 2 + region - 1);
                }
            }
        }
        for (int i = 0; i < size; i++) {
            if (label[i] == 2) src[i] = 0;
        }
    }
    for (int i = 0; i < 256; i++) free(buckets[i].items);
    free(grown);
    free(label);
    (*env)->ReleaseIntArrayElements(env, outArray, out, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, srcArray, src, 0);
    return done;
}

/* Counts the visible (rule 1) or transparent (rule 0) 4-neighbours of a pixel inside the image. */
static int neighbours(const jint *src, int w, int h, int x, int y, int visible) {
    int count = 0;
    if (x > 0 && (ALPHA(src[y * w + x - 1]) > 0) == visible) count++;
    if (x < w - 1 && (ALPHA(src[y * w + x + 1]) > 0) == visible) count++;
    if (y > 0 && (ALPHA(src[(y - 1) * w + x]) > 0) == visible) count++;
    if (y < h - 1 && (ALPHA(src[(y + 1) * w + x]) > 0) == visible) count++;
    return count;
}

/* Writes dst from src: a visible pixel whose neighbours fail the rule becomes transparent. */
static void trim(JNIEnv *env, jintArray srcArray, jintArray dstArray, int w, int h, int visible, int least) {
    jint *src = (*env)->GetIntArrayElements(env, srcArray, NULL);
    jint *dst = (*env)->GetIntArrayElements(env, dstArray, NULL);
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            jint p = src[y * w + x];
            int count = neighbours(src, w, h, x, y, visible);
            int drop = ALPHA(p) > 0 && (visible ? count < least : count >= least);
            dst[y * w + x] = drop ? (p & 0x00FFFFFF) : p;
        }
    }
    (*env)->ReleaseIntArrayElements(env, srcArray, src, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, dstArray, dst, 0);
}

/* A visible pixel with fewer than two visible 4-neighbours becomes transparent. */
JNIEXPORT void JNICALL Java_com_ixdator_android_eraser_FeatherActivity_nativeRemoveSpike(
        JNIEnv *env, jobject thiz, jintArray src, jintArray dst, jint w, jint h) {
    trim(env, src, dst, w, h, 1, 2);
}

/* A visible pixel with a transparent 4-neighbour becomes transparent. */
JNIEXPORT void JNICALL Java_com_ixdator_android_eraser_FeatherActivity_nativeClip1Px(
        JNIEnv *env, jobject thiz, jintArray src, jintArray dst, jint w, jint h) {
    trim(env, src, dst, w, h, 0, 1);
}

/* Each pixel's alpha becomes the mean alpha of its 3x3 neighbourhood inside the image. */
JNIEXPORT void JNICALL Java_com_ixdator_android_eraser_FeatherActivity_nativeSmooth(
        JNIEnv *env, jobject thiz, jintArray srcArray, jintArray dstArray, jint w, jint h) {
    jint *src = (*env)->GetIntArrayElements(env, srcArray, NULL);
    jint *dst = (*env)->GetIntArrayElements(env, dstArray, NULL);
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            int sum = 0, count = 0;
            for (int yy = y - 1; yy <= y + 1; yy++) {
                for (int xx = x - 1; xx <= x + 1; xx++) {
                    if (xx >= 0 && yy >= 0 && xx < w && yy < h) {
                        sum += ALPHA(src[yy * w + xx]);
                        count++;
                    }
                }
            }
            dst[y * w + x] = (jint) (((unsigned int) (sum / count) << 24) | (src[y * w + x] & 0x00FFFFFF));
        }
    }
    (*env)->ReleaseIntArrayElements(env, srcArray, src, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, dstArray, dst, 0);
}
