/*
 * eqbench: the native side of com.fensaro.eqview.Native. It keeps the frequency grid handed over
 * by initFreq and 14 biquad sections (the same cookbook formulas as data/EqFilter.java, at 48 kHz),
 * and sums their magnitude responses in dB at each grid point.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#define SECTIONS 14
#define SAMPLE_RATE 48000.0

typedef struct {
    int set;
    double b0, b1, b2, a1, a2;
} Section;

static float *grid = NULL;
static int gridLength = 0;
static Section sections[SECTIONS];

JNIEXPORT jboolean JNICALL Java_com_fensaro_eqview_Native_initFreq(JNIEnv *env, jclass cls, jfloatArray freqs, jint length) {
    float *copy = malloc(sizeof(float) * (length > 0 ? length : 1));
    if (copy == NULL) {
        return JNI_FALSE;
    }
    (*env)->GetFloatArrayRegion(env, freqs, 0, length, copy);
    free(grid);
    grid = copy;
    gridLength = length;
    return JNI_TRUE;
}

/* type: 0 low shelf, 1 peaking, 2 high shelf, 3 low-pass, 4 band-pass, 5 high-pass. */
JNIEXPORT jint JNICALL Java_com_fensaro_eqview_Native_eq_1set_1sect(JNIEnv *env, jclass cls, jint section, jint type, jint freq, jfloat gain, jfloat q) {
    if (section < 0 || section >= SECTIONS) {
        return -1;
    }
    double w = 2.0 * M_PI * freq / SAMPLE_RATE;
    double c = cos(w);
    double alpha = sin(w) / (2.0 * q);
    double a = pow(10.0, gain / 40.0);
    double sa = 2.0 * sqrt(a) * alpha;
    double b0, b1, b2, a0, a1, a2;
    switch (type) {
        case 0:
            b0 = a * ((a + 1) - (a - 1) * c + sa);
            b1 = 2 * a * ((a - 1) - (a + 1) * c);
            b2 = a * ((a + 1) - (a - 1) * c - sa);
            a0 = (a + 1) + (a - 1) * c + sa;
            a1 = -2 * ((a - 1) + (a + 1) * c);
            a2 = (a + 1) + (a - 1) * c - sa;
            break;
        case 1:
            b0 = 1 + alpha * a;
            b1 = -2 * c;
            b2 = 1 - alpha * a;
            a0 = 1 + alpha / a;
            a1 = -2 * c;
            a2 = 1 - alpha / a;
            break;
        case 2:
            b0 = a * ((a + 1) + (a - 1) * c + sa);
            b1 = -2 * a * ((a - 1) + (a + 1) * c);
            b2 = a * ((a + 1) + (a - 1) * c - sa);
            a0 = (a + 1) - (a - 1) * c + sa;
            a1 = 2 * ((a - 1) - (a + 1) * c);
            a2 = (a + 1) - (a - 1) * c - sa;
            break;
        case 3:
            b0 = (1 - c) / 2;
            b1 = 1 - c;
            b2 = (1 - c) / 2;
            a0 = 1 + alpha;
            a1 = -2 * c;
            a2 = 1 - alpha;
            break;
        case 4:
            b0 = alpha;
            b1 = 0;
            b2 = -alpha;
            a0 = 1 + alpha;
            a1 = -2 * c;
            a2 = 1 - alpha;
            break;
        case 5:
            b0 = (1 + c) / 2;
            b1 = -(1 + c);
            b2 = (1 + c) / 2;
            a0 = 1 + alpha;
            a1 = -2 * c;
            a2 = 1 - alpha;
            break;
        default:
            return -1;
    }
    Section *s = &sections[section];
    s->b0 = b0 / a0;
    s->b1 = b1 / a0;
    s->b2 = b2 / a0;
    s->a1 = a1 / a0;
    s->a2 = a2 / a0;
    s->set = 1;
    return 0;
}

/* |H(e^jw)| in dB for one section, from the numerator and denominator at z = e^jw. */
static double sectionDb(const Section *s, double w) {
    double c1 = cos(w), s1 = sin(w), c2 = cos(2 * w), s2 = sin(2 * w);
    double nr = s->b0 + s->b1 * c1 + s->b2 * c2, ni = -(s->b1 * s1 + s->b2 * s2);
    double dr = 1 + s->a1 * c1 + s->a2 * c2, di = -(s->a1 * s1 + s->a2 * s2);
    return 10.0 * log10((nr * nr + ni * ni) / (dr * dr + di * di));
}

JNIEXPORT jint JNICALL Java_com_fensaro_eqview_Native_eq_1get_1freqresponse(JNIEnv *env, jclass cls, jfloatArray out) {
    jsize length = (*env)->GetArrayLength(env, out);
    if (length > gridLength) {
        length = gridLength;
    }
    float *response = (*env)->GetFloatArrayElements(env, out, NULL);
    for (int i = 0; i < length; i++) {
        double w = 2.0 * M_PI * grid[i] / SAMPLE_RATE;
        double db = 0;
        for (int k = 0; k < SECTIONS; k++) {
            if (sections[k].set) {
                db += sectionDb(&sections[k], w);
            }
        }
        response[i] = (float) db;
    }
    (*env)->ReleaseFloatArrayElements(env, out, response, 0);
    return length;
}
