/*
 * libffplayer: the JNI side of mobi.alriro.ffplayerlib.core.FFmpegFrameGrabber
 * and FFmpegFrameRecorder, written over FFmpeg 5.1 (libavformat, libavcodec,
 * libswscale, libswresample, libavutil).
 *
 * Grabber
 *   Each FFmpegFrameGrabber owns one slot of a fixed table; its callID is the
 *   slot id ((generation << 7) | index, never reused for a later grabber, so a
 *   stale id answers like a missing file).  A slot keeps two demuxers on the
 *   same file: one feeds the video decoder, the other the audio decoder, so
 *   video reads, audio reads and seeks of either never steal packets from the
 *   other.  Unopened slots, missing or broken files: getters answer 0 (null
 *   for strings), reads leave the caller's buffer untouched or return null.
 *
 *   Audio blocks:
 *   - jniReadSample() returns one decoded audio frame as 16-bit signed
 *     little-endian interleaved stereo at the stream's own sample rate
 *     (what an AudioTrack opened with 2 channels plays).
 *   - getSampleData() returns one decoded audio frame as byte[C][N*4]: C
 *     planes (C = the stream's channel count), each N float32 little-endian
 *     samples (AV_SAMPLE_FMT_FLTP) at the stream's own sample rate.  This is
 *     the shape FFmpegFrameRecorder.putSameleArray(position, 0, planes) takes.
 *   Both return null at the end of the stream or when there is no audio.
 *
 * Recorder (one at a time: the natives carry no handle, state is global;
 * jniSetVideoPath, called first by the constructor, resets the parameters)
 *   putSameleArray(position, mode, pixs):
 *     position  index of the block in the audio sequence (0, 1, 2, ...).  It
 *               is informational: audio is timestamped by the number of
 *               samples already written, so blocks must come in order; a
 *               block whose position is not the expected one is logged and
 *               still appended.
 *     mode 0    pixs = planar float32 planes, one byte[] per channel, as
 *               getSampleData() gives them (the channel count is pixs.length).
 *     mode 1    pixs[0] = interleaved signed 16-bit stereo, as readSample()
 *               gives it.
 *     In both modes the samples are taken to be at the recorder's sample rate
 *     (setSampleRate); they are converted with swresample to the encoder's
 *     format, layout and rate and cut into frame_size chunks.
 *   videoQuality > 0: CRF for libx264 (q-scale for other encoders); otherwise
 *   the video bitrate if set, else the encoder default.  audioQuality > 0:
 *   q-scale VBR for the audio encoder; otherwise 64 kbit/s per channel.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libswscale/swscale.h>
#include <libswresample/swresample.h>
#include <libavutil/audio_fifo.h>
#include <libavutil/channel_layout.h>
#include <libavutil/imgutils.h>
#include <libavutil/opt.h>

#define TAG "ffplayer"
#define LOGE(...) av_log(NULL, AV_LOG_ERROR, TAG ": " __VA_ARGS__)
#define LOGW(...) av_log(NULL, AV_LOG_WARNING, TAG ": " __VA_ARGS__)

#define JFN(cls, name) Java_mobi_alriro_ffplayerlib_core_##cls##_##name

/* ------------------------------------------------------------------ */
/* Grabber                                                             */
/* ------------------------------------------------------------------ */

#define MAX_SLOTS 128

typedef struct Demux {
    AVFormatContext *fmt;
    AVCodecContext *dec;
    int idx;                 /* stream index, -1 if none */
    int eof;                 /* demuxer exhausted, decoder flushed */
    int64_t skip_until;      /* drop output before this pts (AV_NOPTS_VALUE: none) */
} Demux;

typedef struct Grabber {
    pthread_mutex_t lock;
    int used;
    int gen;
    char *path;
    int opened;
    Demux v, a;
    AVPacket *pkt;
    AVFrame *frame;
    struct SwsContext *sws;  /* to RGB565LE or YUV420P, rebuilt when needed */
    int sws_src_fmt, sws_dst_fmt, sws_w, sws_h;
    uint8_t *buf;            /* scratch for converted pictures */
    int buf_size;
    SwrContext *swr;         /* audio conversion, rebuilt when needed */
    int swr_in_fmt, swr_in_rate, swr_out_fmt;
    AVChannelLayout swr_in_layout, swr_out_layout;
} Grabber;

static Grabber slots[MAX_SLOTS];
static pthread_mutex_t table_lock = PTHREAD_MUTEX_INITIALIZER;
static int slots_ready;
static int next_gen = 1;

static void init_slots_locked(void)
{
    if (slots_ready)
        return;
    for (int i = 0; i < MAX_SLOTS; i++) {
        pthread_mutex_init(&slots[i].lock, NULL);
        slots[i].v.idx = slots[i].a.idx = -1;
    }
    slots_ready = 1;
}

/* Locks and returns the slot of an id, or NULL for an unknown id. */
static Grabber *grab_lock(jint id)
{
    if (id <= 0)
        return NULL;
    int idx = id & (MAX_SLOTS - 1);
    int gen = id >> 7;
    pthread_mutex_lock(&table_lock);
    init_slots_locked();
    pthread_mutex_unlock(&table_lock);
    Grabber *g = &slots[idx];
    pthread_mutex_lock(&g->lock);
    if (!g->used || g->gen != gen) {
        pthread_mutex_unlock(&g->lock);
        return NULL;
    }
    return g;
}

static void grab_unlock(Grabber *g)
{
    if (g)
        pthread_mutex_unlock(&g->lock);
}

static void demux_close(Demux *d)
{
    avcodec_free_context(&d->dec);
    avformat_close_input(&d->fmt);
    d->idx = -1;
    d->eof = 0;
    d->skip_until = AV_NOPTS_VALUE;
}

static void grabber_close(Grabber *g)
{
    demux_close(&g->v);
    demux_close(&g->a);
    av_packet_free(&g->pkt);
    av_frame_free(&g->frame);
    sws_freeContext(g->sws);
    g->sws = NULL;
    av_freep(&g->buf);
    g->buf_size = 0;
    swr_free(&g->swr);
    av_channel_layout_uninit(&g->swr_in_layout);
    av_channel_layout_uninit(&g->swr_out_layout);
    g->opened = 0;
}

/* Opens the file and the decoder of one media type; other streams are discarded. */
static int demux_open(Demux *d, const char *path, enum AVMediaType type)
{
    int ret = avformat_open_input(&d->fmt, path, NULL, NULL);
    if (ret < 0) {
        LOGE("cannot open %s: %s\n", path, av_err2str(ret));
        return ret;
    }
    if ((ret = avformat_find_stream_info(d->fmt, NULL)) < 0) {
        LOGE("no stream info in %s: %s\n", path, av_err2str(ret));
        return ret;
    }
    const AVCodec *codec = NULL;
    int idx = av_find_best_stream(d->fmt, type, -1, -1, &codec, 0);
    if (idx < 0)
        return 0;                      /* no such stream: not an error */
    for (unsigned i = 0; i < d->fmt->nb_streams; i++)
        d->fmt->streams[i]->discard = (int)i == idx ? AVDISCARD_DEFAULT : AVDISCARD_ALL;
    if (!codec) {
        LOGE("no decoder for stream %d of %s\n", idx, path);
        return 0;
    }
    d->dec = avcodec_alloc_context3(codec);
    if (!d->dec)
        return AVERROR(ENOMEM);
    avcodec_parameters_to_context(d->dec, d->fmt->streams[idx]->codecpar);
    d->dec->pkt_timebase = d->fmt->streams[idx]->time_base;
    d->dec->thread_count = 0;
    if ((ret = avcodec_open2(d->dec, codec, NULL)) < 0) {
        LOGE("cannot open decoder %s: %s\n", codec->name, av_err2str(ret));
        avcodec_free_context(&d->dec);
        return 0;
    }
    d->idx = idx;
    d->eof = 0;
    d->skip_until = AV_NOPTS_VALUE;
    return 0;
}

static AVStream *vstream(Grabber *g)
{
    return g && g->opened && g->v.fmt && g->v.idx >= 0 ? g->v.fmt->streams[g->v.idx] : NULL;
}

static AVStream *astream(Grabber *g)
{
    return g && g->opened && g->a.fmt && g->a.idx >= 0 ? g->a.fmt->streams[g->a.idx] : NULL;
}

static AVRational frame_rate(Grabber *g)
{
    AVStream *st = vstream(g);
    if (!st)
        return (AVRational){0, 1};
    AVRational r = st->avg_frame_rate;
    if (r.num <= 0 || r.den <= 0)
        r = st->r_frame_rate;
    if (r.num <= 0 || r.den <= 0)
        r = av_guess_frame_rate(g->v.fmt, st, NULL);
    if (r.num <= 0 || r.den <= 0)
        return (AVRational){0, 1};
    return r;
}

static int64_t stream_start(AVStream *st)
{
    return st->start_time != AV_NOPTS_VALUE ? st->start_time : 0;
}

/*
 * Decodes the next frame of a demuxer into g->frame, dropping frames that end
 * before d->skip_until.  Returns 1 with a frame, 0 at the end or on error.
 */
static int decode_next(Grabber *g, Demux *d, int is_audio)
{
    if (!d->fmt || !d->dec || d->idx < 0 || !g->pkt || !g->frame)
        return 0;
    AVStream *st = d->fmt->streams[d->idx];
    for (;;) {
        int ret = avcodec_receive_frame(d->dec, g->frame);
        if (ret == 0) {
            if (d->skip_until == AV_NOPTS_VALUE)
                return 1;
            int64_t pts = g->frame->best_effort_timestamp;
            if (pts == AV_NOPTS_VALUE) {
                d->skip_until = AV_NOPTS_VALUE;
                return 1;
            }
            int64_t dur;
            if (is_audio)
                dur = av_rescale_q(g->frame->nb_samples,
                                   (AVRational){1, g->frame->sample_rate > 0 ? g->frame->sample_rate : 1},
                                   st->time_base);
            else {
                AVRational fr = frame_rate(g);
                dur = fr.num > 0 ? av_rescale_q(1, av_inv_q(fr), st->time_base) : 0;
                dur /= 2;    /* a video frame counts from half a frame before its slot */
            }
            if (pts + dur <= d->skip_until) {
                av_frame_unref(g->frame);
                continue;
            }
            if (!is_audio)              /* audio keeps it to trim the frame's head */
                d->skip_until = AV_NOPTS_VALUE;
            return 1;
        }
        if (ret == AVERROR_EOF) {
            d->eof = 1;
            return 0;
        }
        if (ret != AVERROR(EAGAIN)) {
            LOGE("decode error: %s\n", av_err2str(ret));
            return 0;
        }
        if (d->eof)
            return 0;
        ret = av_read_frame(d->fmt, g->pkt);
        if (ret < 0) {
            avcodec_send_packet(d->dec, NULL);   /* drain */
            d->eof = 1;
            continue;
        }
        if (g->pkt->stream_index == d->idx) {
            ret = avcodec_send_packet(d->dec, g->pkt);
            if (ret < 0 && ret != AVERROR(EAGAIN))
                LOGW("packet dropped: %s\n", av_err2str(ret));
        }
        av_packet_unref(g->pkt);
    }
}

static int ensure_buf(Grabber *g, int size)
{
    if (g->buf_size >= size)
        return 1;
    av_freep(&g->buf);
    g->buf = av_malloc(size + 64);
    g->buf_size = g->buf ? size : 0;
    return g->buf != NULL;
}

/* Converts g->frame into g->buf as tightly packed dst_fmt planes. */
static int convert_picture(Grabber *g, enum AVPixelFormat dst_fmt, uint8_t *dst[4], int dst_ls[4])
{
    AVFrame *f = g->frame;
    int w = f->width, h = f->height;
    if (w <= 0 || h <= 0)
        return 0;
    int size = av_image_get_buffer_size(dst_fmt, w, h, 1);
    if (size <= 0 || !ensure_buf(g, size))
        return 0;
    av_image_fill_arrays(dst, dst_ls, g->buf, dst_fmt, w, h, 1);
    if (!g->sws || g->sws_src_fmt != f->format || g->sws_dst_fmt != (int)dst_fmt
        || g->sws_w != w || g->sws_h != h) {
        sws_freeContext(g->sws);
        g->sws = sws_getContext(w, h, f->format, w, h, dst_fmt, SWS_BILINEAR, NULL, NULL, NULL);
        g->sws_src_fmt = f->format;
        g->sws_dst_fmt = dst_fmt;
        g->sws_w = w;
        g->sws_h = h;
        if (!g->sws) {
            LOGE("no swscale context\n");
            return 0;
        }
    }
    sws_scale(g->sws, (const uint8_t *const *)f->data, f->linesize, 0, h, dst, dst_ls);
    return 1;
}

/* Sets up g->swr for the current audio frame to (out_fmt, out_layout) at the same rate. */
static int ensure_swr(Grabber *g, enum AVSampleFormat out_fmt, const AVChannelLayout *out_layout)
{
    AVFrame *f = g->frame;
    if (g->swr && g->swr_in_fmt == f->format && g->swr_in_rate == f->sample_rate
        && g->swr_out_fmt == (int)out_fmt
        && !av_channel_layout_compare(&g->swr_in_layout, &f->ch_layout)
        && !av_channel_layout_compare(&g->swr_out_layout, out_layout))
        return 1;
    swr_free(&g->swr);
    AVChannelLayout in_layout;
    if (f->ch_layout.order == AV_CHANNEL_ORDER_UNSPEC || !av_channel_layout_check(&f->ch_layout))
        av_channel_layout_default(&in_layout, f->ch_layout.nb_channels > 0 ? f->ch_layout.nb_channels : 1);
    else
        av_channel_layout_copy(&in_layout, &f->ch_layout);
    int ret = swr_alloc_set_opts2(&g->swr, (AVChannelLayout *)out_layout, out_fmt, f->sample_rate,
                                  &in_layout, f->format, f->sample_rate, 0, NULL);
    av_channel_layout_uninit(&in_layout);
    if (ret < 0 || swr_init(g->swr) < 0) {
        LOGE("no swresample context\n");
        swr_free(&g->swr);
        return 0;
    }
    g->swr_in_fmt = f->format;
    g->swr_in_rate = f->sample_rate;
    g->swr_out_fmt = out_fmt;
    av_channel_layout_uninit(&g->swr_in_layout);
    av_channel_layout_uninit(&g->swr_out_layout);
    av_channel_layout_copy(&g->swr_in_layout, &f->ch_layout);
    av_channel_layout_copy(&g->swr_out_layout, out_layout);
    return 1;
}

/*
 * Decodes the next audio frame (trimming samples before a pending seek
 * target) and converts it to out_fmt / out_layout.  Returns the number of
 * samples per channel written into g->buf (planes laid one after the other,
 * each nb*bps bytes), or 0 at the end.
 */
static int next_audio(Grabber *g, enum AVSampleFormat out_fmt, const AVChannelLayout *out_layout)
{
    Demux *d = &g->a;
    for (;;) {
        int64_t target = d->skip_until;
        if (!decode_next(g, d, 1))
            return 0;
        AVFrame *f = g->frame;
        int offset = 0;
        if (target != AV_NOPTS_VALUE && f->best_effort_timestamp != AV_NOPTS_VALUE
            && f->best_effort_timestamp < target && f->sample_rate > 0) {
            offset = (int)av_rescale_q(target - f->best_effort_timestamp,
                                       d->fmt->streams[d->idx]->time_base,
                                       (AVRational){1, f->sample_rate});
            if (offset > f->nb_samples)
                offset = f->nb_samples;
        }
        d->skip_until = AV_NOPTS_VALUE;
        int n = f->nb_samples - offset;
        if (n <= 0 || !ensure_swr(g, out_fmt, out_layout)) {
            av_frame_unref(f);
            continue;
        }
        const uint8_t *in[AV_NUM_DATA_POINTERS] = {0};
        int in_bps = av_get_bytes_per_sample(f->format);
        int in_ch = f->ch_layout.nb_channels;
        if (av_sample_fmt_is_planar(f->format)) {
            for (int c = 0; c < in_ch && c < AV_NUM_DATA_POINTERS; c++)
                in[c] = f->extended_data[c] + (size_t)offset * in_bps;
        } else {
            in[0] = f->data[0] + (size_t)offset * in_bps * in_ch;
        }
        int out_ch = out_layout->nb_channels;
        int out_bps = av_get_bytes_per_sample(out_fmt);
        int cap = swr_get_out_samples(g->swr, n) + 16;
        if (!ensure_buf(g, cap * out_ch * out_bps)) {
            av_frame_unref(f);
            return 0;
        }
        uint8_t *out[AV_NUM_DATA_POINTERS] = {0};
        if (av_sample_fmt_is_planar(out_fmt)) {
            for (int c = 0; c < out_ch && c < AV_NUM_DATA_POINTERS; c++)
                out[c] = g->buf + (size_t)c * cap * out_bps;
        } else {
            out[0] = g->buf;
        }
        int got = swr_convert(g->swr, out, cap, in, n);
        av_frame_unref(f);
        if (got <= 0)
            continue;
        if (av_sample_fmt_is_planar(out_fmt) && got < cap)      /* pack planes tightly */
            for (int c = 1; c < out_ch; c++)
                memmove(g->buf + (size_t)c * got * out_bps, out[c], (size_t)got * out_bps);
        return got;
    }
}

static void seek_demux(Demux *d, int64_t target)
{
    if (!d->fmt || d->idx < 0 || !d->dec)
        return;
    int ret = av_seek_frame(d->fmt, d->idx, target, AVSEEK_FLAG_BACKWARD);
    if (ret < 0)
        ret = av_seek_frame(d->fmt, d->idx, target, AVSEEK_FLAG_BACKWARD | AVSEEK_FLAG_ANY);
    if (ret < 0)
        LOGW("seek failed: %s\n", av_err2str(ret));
    avcodec_flush_buffers(d->dec);
    d->eof = 0;
    d->skip_until = target;
}

JNIEXPORT jint JNICALL JFN(FFmpegFrameGrabber, jniCreateDefault)(JNIEnv *env, jobject thiz, jstring path)
{
    const char *p = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    char *copy = p ? strdup(p) : NULL;
    if (p)
        (*env)->ReleaseStringUTFChars(env, path, p);
    pthread_mutex_lock(&table_lock);
    init_slots_locked();
    int id = -1;
    for (int i = 0; i < MAX_SLOTS; i++) {
        Grabber *g = &slots[i];
        pthread_mutex_lock(&g->lock);
        if (!g->used) {
            g->used = 1;
            g->gen = next_gen;
            next_gen = next_gen >= 0xFFFFFF ? 1 : next_gen + 1;
            g->path = copy;
            g->opened = 0;
            id = (g->gen << 7) | i;
            pthread_mutex_unlock(&g->lock);
            break;
        }
        pthread_mutex_unlock(&g->lock);
    }
    pthread_mutex_unlock(&table_lock);
    if (id < 0) {
        LOGE("grabber table full\n");
        free(copy);
    }
    return id;
}

JNIEXPORT void JNICALL JFN(FFmpegFrameGrabber, jniStartUnsafe)(JNIEnv *env, jobject thiz, jint id)
{
    Grabber *g = grab_lock(id);
    if (!g)
        return;
    grabber_close(g);
    if (g->path) {
        g->pkt = av_packet_alloc();
        g->frame = av_frame_alloc();
        if (g->pkt && g->frame && demux_open(&g->v, g->path, AVMEDIA_TYPE_VIDEO) == 0) {
            g->opened = 1;
            /* the audio side gets its own demuxer only when there is audio */
            if (av_find_best_stream(g->v.fmt, AVMEDIA_TYPE_AUDIO, -1, -1, NULL, 0) >= 0
                && demux_open(&g->a, g->path, AVMEDIA_TYPE_AUDIO) < 0)
                demux_close(&g->a);
        } else {
            grabber_close(g);
        }
    }
    grab_unlock(g);
}

JNIEXPORT jint JNICALL JFN(FFmpegFrameGrabber, jniGetLengthInFrames)(JNIEnv *env, jobject thiz, jint id)
{
    Grabber *g = grab_lock(id);
    AVStream *st = vstream(g);
    jint n = 0;
    if (st) {
        if (st->nb_frames > 0) {
            n = (jint)st->nb_frames;
        } else {
            AVRational fr = frame_rate(g);
            double secs = 0;
            if (st->duration != AV_NOPTS_VALUE && st->duration > 0)
                secs = st->duration * av_q2d(st->time_base);
            else if (g->v.fmt->duration > 0)
                secs = g->v.fmt->duration / (double)AV_TIME_BASE;
            if (fr.num > 0)
                n = (jint)(secs * av_q2d(fr) + 0.5);
        }
    }
    grab_unlock(g);
    return n;
}

JNIEXPORT jint JNICALL JFN(FFmpegFrameGrabber, jniGetLengthInSamples)(JNIEnv *env, jobject thiz, jint id)
{
    Grabber *g = grab_lock(id);
    AVStream *st = astream(g);
    jint n = 0;
    if (st && st->codecpar->sample_rate > 0) {
        AVRational sr = {1, st->codecpar->sample_rate};
        if (st->duration != AV_NOPTS_VALUE && st->duration > 0)
            n = (jint)av_rescale_q(st->duration, st->time_base, sr);
        else if (g->a.fmt->duration > 0)
            n = (jint)av_rescale_q(g->a.fmt->duration, AV_TIME_BASE_Q, sr);
    }
    grab_unlock(g);
    return n;
}

JNIEXPORT jint JNICALL JFN(FFmpegFrameGrabber, jniGetImageWidth)(JNIEnv *env, jobject thiz, jint id)
{
    Grabber *g = grab_lock(id);
    AVStream *st = vstream(g);
    jint w = st ? st->codecpar->width : 0;
    grab_unlock(g);
    return w;
}

JNIEXPORT jint JNICALL JFN(FFmpegFrameGrabber, jniGetImageHeight)(JNIEnv *env, jobject thiz, jint id)
{
    Grabber *g = grab_lock(id);
    AVStream *st = vstream(g);
    jint h = st ? st->codecpar->height : 0;
    grab_unlock(g);
    return h;
}

JNIEXPORT jint JNICALL JFN(FFmpegFrameGrabber, jniGetAudioChannels)(JNIEnv *env, jobject thiz, jint id)
{
    Grabber *g = grab_lock(id);
    AVStream *st = astream(g);
    jint c = st ? st->codecpar->ch_layout.nb_channels : 0;
    grab_unlock(g);
    return c;
}

JNIEXPORT jint JNICALL JFN(FFmpegFrameGrabber, jniGetSampleRate)(JNIEnv *env, jobject thiz, jint id)
{
    Grabber *g = grab_lock(id);
    AVStream *st = astream(g);
    jint r = st ? st->codecpar->sample_rate : 0;
    grab_unlock(g);
    return r;
}

JNIEXPORT jlong JNICALL JFN(FFmpegFrameGrabber, jniGetLengthInTime)(JNIEnv *env, jobject thiz, jint id)
{
    Grabber *g = grab_lock(id);
    jlong ms = 0;
    if (g && g->opened && g->v.fmt) {
        if (g->v.fmt->duration > 0)
            ms = g->v.fmt->duration / 1000;
        else if (vstream(g) && vstream(g)->duration > 0)
            ms = av_rescale_q(vstream(g)->duration, vstream(g)->time_base, (AVRational){1, 1000});
    }
    grab_unlock(g);
    return ms;
}

JNIEXPORT jdouble JNICALL JFN(FFmpegFrameGrabber, jniGetFrameRate)(JNIEnv *env, jobject thiz, jint id)
{
    Grabber *g = grab_lock(id);
    AVRational r = frame_rate(g);
    grab_unlock(g);
    return r.num > 0 ? av_q2d(r) : 0.0;
}

JNIEXPORT void JNICALL JFN(FFmpegFrameGrabber, jniSetFrameNumber)(JNIEnv *env, jobject thiz, jint id, jint n)
{
    Grabber *g = grab_lock(id);
    if (!g || !g->opened) {
        grab_unlock(g);
        return;
    }
    if (n < 0)
        n = 0;
    AVRational fr = frame_rate(g);
    AVStream *vs = vstream(g);
    if (vs && fr.num > 0)
        seek_demux(&g->v, stream_start(vs) + av_rescale_q(n, av_inv_q(fr), vs->time_base));
    AVStream *as = astream(g);
    if (as && fr.num > 0)
        seek_demux(&g->a, stream_start(as) + av_rescale_q(n, av_inv_q(fr), as->time_base));
    grab_unlock(g);
}

JNIEXPORT void JNICALL JFN(FFmpegFrameGrabber, jniReadFrameToArray)(JNIEnv *env, jobject thiz, jint id, jbyteArray pixs)
{
    Grabber *g = grab_lock(id);
    if (!g || !g->opened || !pixs) {
        grab_unlock(g);
        return;
    }
    if (decode_next(g, &g->v, 0)) {
        uint8_t *dst[4];
        int ls[4];
        int w = g->frame->width, h = g->frame->height;
        if (convert_picture(g, AV_PIX_FMT_RGB565LE, dst, ls)) {
            jsize len = (*env)->GetArrayLength(env, pixs);
            jsize n = (jsize)w * h * 2;
            (*env)->SetByteArrayRegion(env, pixs, 0, n < len ? n : len, (const jbyte *)dst[0]);
        }
        av_frame_unref(g->frame);
    }
    grab_unlock(g);
}

JNIEXPORT void JNICALL JFN(FFmpegFrameGrabber, jniReadFrameYUV)(JNIEnv *env, jobject thiz, jint id, jobjectArray pixs)
{
    Grabber *g = grab_lock(id);
    if (!g || !g->opened || !pixs) {
        grab_unlock(g);
        return;
    }
    if (decode_next(g, &g->v, 0)) {
        uint8_t *dst[4];
        int ls[4];
        int h = g->frame->height;
        if (convert_picture(g, AV_PIX_FMT_YUV420P, dst, ls)) {
            jsize planes = (*env)->GetArrayLength(env, pixs);
            for (int p = 0; p < 3 && p < planes; p++) {
                jbyteArray arr = (jbyteArray)(*env)->GetObjectArrayElement(env, pixs, p);
                if (!arr)
                    continue;
                jsize len = (*env)->GetArrayLength(env, arr);
                jsize n = (jsize)ls[p] * (p ? (h + 1) / 2 : h);
                (*env)->SetByteArrayRegion(env, arr, 0, n < len ? n : len, (const jbyte *)dst[p]);
                (*env)->DeleteLocalRef(env, arr);
            }
        }
        av_frame_unref(g->frame);
    }
    grab_unlock(g);
}

JNIEXPORT void JNICALL JFN(FFmpegFrameGrabber, jniSkipFrame)(JNIEnv *env, jobject thiz, jint id)
{
    Grabber *g = grab_lock(id);
    if (g && g->opened && decode_next(g, &g->v, 0))
        av_frame_unref(g->frame);
    grab_unlock(g);
}

JNIEXPORT jbyteArray JNICALL JFN(FFmpegFrameGrabber, jniReadSample)(JNIEnv *env, jobject thiz, jint id)
{
    Grabber *g = grab_lock(id);
    jbyteArray out = NULL;
    if (g && astream(g)) {
        AVChannelLayout stereo = AV_CHANNEL_LAYOUT_STEREO;
        int n = next_audio(g, AV_SAMPLE_FMT_S16, &stereo);
        if (n > 0 && (out = (*env)->NewByteArray(env, n * 4)))
            (*env)->SetByteArrayRegion(env, out, 0, n * 4, (const jbyte *)g->buf);
    }
    grab_unlock(g);
    return out;
}

JNIEXPORT jobjectArray JNICALL JFN(FFmpegFrameGrabber, getSampleData)(JNIEnv *env, jobject thiz, jint id)
{
    Grabber *g = grab_lock(id);
    jobjectArray out = NULL;
    AVStream *st = astream(g);
    if (st) {
        AVChannelLayout layout;
        int ch = st->codecpar->ch_layout.nb_channels > 0 ? st->codecpar->ch_layout.nb_channels : 1;
        av_channel_layout_default(&layout, ch);
        int n = next_audio(g, AV_SAMPLE_FMT_FLTP, &layout);
        jclass cls = n > 0 ? (*env)->FindClass(env, "[B") : NULL;
        if (cls && (out = (*env)->NewObjectArray(env, ch, cls, NULL))) {
            for (int c = 0; c < ch; c++) {
                jbyteArray plane = (*env)->NewByteArray(env, n * 4);
                if (!plane) {
                    out = NULL;
                    break;
                }
                (*env)->SetByteArrayRegion(env, plane, 0, n * 4, (const jbyte *)(g->buf + (size_t)c * n * 4));
                (*env)->SetObjectArrayElement(env, out, c, plane);
                (*env)->DeleteLocalRef(env, plane);
            }
        }
        av_channel_layout_uninit(&layout);
    }
    grab_unlock(g);
    return out;
}

JNIEXPORT jstring JNICALL JFN(FFmpegFrameGrabber, jniGetFormat)(JNIEnv *env, jobject thiz, jint id)
{
    Grabber *g = grab_lock(id);
    jstring s = NULL;
    if (g && g->opened && g->v.fmt && g->v.fmt->iformat)
        s = (*env)->NewStringUTF(env, g->v.fmt->iformat->name);
    grab_unlock(g);
    return s;
}

JNIEXPORT jint JNICALL JFN(FFmpegFrameGrabber, jniGetVideoCodec)(JNIEnv *env, jobject thiz, jint id)
{
    Grabber *g = grab_lock(id);
    AVStream *st = vstream(g);
    jint c = st ? (jint)st->codecpar->codec_id : 0;
    grab_unlock(g);
    return c;
}

JNIEXPORT jint JNICALL JFN(FFmpegFrameGrabber, jniGetAudioCodec)(JNIEnv *env, jobject thiz, jint id)
{
    Grabber *g = grab_lock(id);
    AVStream *st = astream(g);
    jint c = st ? (jint)st->codecpar->codec_id : 0;
    grab_unlock(g);
    return c;
}

/* Logs the file's streams (av_dump_format, to stderr); opens the file briefly if needed. */
JNIEXPORT void JNICALL JFN(FFmpegFrameGrabber, thisTest)(JNIEnv *env, jobject thiz, jint id)
{
    Grabber *g = grab_lock(id);
    if (g && g->opened && g->v.fmt) {
        av_dump_format(g->v.fmt, 0, g->path, 0);
    } else if (g && g->path) {
        AVFormatContext *fmt = NULL;
        if (avformat_open_input(&fmt, g->path, NULL, NULL) == 0) {
            if (avformat_find_stream_info(fmt, NULL) >= 0)
                av_dump_format(fmt, 0, g->path, 0);
            avformat_close_input(&fmt);
        } else {
            LOGE("thisTest: cannot open %s\n", g->path);
        }
    }
    grab_unlock(g);
}

/* Closes the file and decoders; the slot stays until jniRelease. */
JNIEXPORT void JNICALL JFN(FFmpegFrameGrabber, jniStop)(JNIEnv *env, jobject thiz, jint id)
{
    Grabber *g = grab_lock(id);
    if (g)
        grabber_close(g);
    grab_unlock(g);
}

JNIEXPORT void JNICALL JFN(FFmpegFrameGrabber, jniRelease)(JNIEnv *env, jobject thiz, jint id)
{
    Grabber *g = grab_lock(id);
    if (g) {
        grabber_close(g);
        free(g->path);
        g->path = NULL;
        g->used = 0;
    }
    grab_unlock(g);
}

/* ------------------------------------------------------------------ */
/* Recorder                                                            */
/* ------------------------------------------------------------------ */

static struct {
    pthread_mutex_t lock;
    /* parameters */
    char *path, *format;
    int width, height, channels, sample_rate, video_codec, audio_codec, video_bitrate;
    double video_quality, audio_quality, frame_rate;
    /* running state */
    AVFormatContext *oc;
    AVStream *vst, *ast;
    AVCodecContext *venc, *aenc;
    AVFrame *vframe, *aframe;
    AVPacket *pkt;
    struct SwsContext *sws;
    SwrContext *swr;
    int swr_mode, swr_ch;
    AVAudioFifo *fifo;
    uint8_t **abuf;
    int abuf_cap;
    int64_t vpts, apts;
    int next_block;
} rec = {
    .lock = PTHREAD_MUTEX_INITIALIZER,
    .video_quality = -1, .audio_quality = -1, .swr_mode = -1,
};

static void set_str(char **dst, JNIEnv *env, jstring s)
{
    pthread_mutex_lock(&rec.lock);
    free(*dst);
    *dst = NULL;
    if (s) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        if (c) {
            *dst = strdup(c);
            (*env)->ReleaseStringUTFChars(env, s, c);
        }
    }
    pthread_mutex_unlock(&rec.lock);
}

#define REC_SETTER(name, jtype, field) \
    JNIEXPORT void JNICALL JFN(FFmpegFrameRecorder, name)(JNIEnv *env, jobject thiz, jtype v) \
    { pthread_mutex_lock(&rec.lock); rec.field = v; pthread_mutex_unlock(&rec.lock); }

REC_SETTER(jniSetImageWidth, jint, width)
REC_SETTER(jniSetImageHeight, jint, height)
REC_SETTER(jniSetAudioChannels, jint, channels)
REC_SETTER(jniSetAudioCodec, jint, audio_codec)
REC_SETTER(jniSetVideoCodec, jint, video_codec)
REC_SETTER(jniSetVideoQuality, jdouble, video_quality)
REC_SETTER(jniSetAudioQuality, jdouble, audio_quality)
REC_SETTER(jniSetSampleRate, jint, sample_rate)
REC_SETTER(jniSetFrameRate, jdouble, frame_rate)
REC_SETTER(jniSetVideoBitrate, jint, video_bitrate)

/*
 * The constructor's first call: a new recorder starts from the defaults, so
 * no setting of an earlier recorder (audio channels, quality...) leaks into it.
 */
JNIEXPORT void JNICALL JFN(FFmpegFrameRecorder, jniSetVideoPath)(JNIEnv *env, jobject thiz, jstring s)
{
    pthread_mutex_lock(&rec.lock);
    free(rec.format);
    rec.format = NULL;
    rec.width = rec.height = rec.channels = rec.sample_rate = 0;
    rec.video_codec = rec.audio_codec = rec.video_bitrate = 0;
    rec.video_quality = rec.audio_quality = -1;
    rec.frame_rate = 0;
    pthread_mutex_unlock(&rec.lock);
    set_str(&rec.path, env, s);
}

JNIEXPORT void JNICALL JFN(FFmpegFrameRecorder, jniSetFormat)(JNIEnv *env, jobject thiz, jstring s)
{
    set_str(&rec.format, env, s);
}

static void rec_free(void)
{
    if (rec.oc && !(rec.oc->oformat->flags & AVFMT_NOFILE))
        avio_closep(&rec.oc->pb);
    avformat_free_context(rec.oc);
    rec.oc = NULL;
    rec.vst = rec.ast = NULL;
    avcodec_free_context(&rec.venc);
    avcodec_free_context(&rec.aenc);
    av_frame_free(&rec.vframe);
    av_frame_free(&rec.aframe);
    av_packet_free(&rec.pkt);
    sws_freeContext(rec.sws);
    rec.sws = NULL;
    swr_free(&rec.swr);
    rec.swr_mode = -1;
    if (rec.fifo)
        av_audio_fifo_free(rec.fifo);
    rec.fifo = NULL;
    if (rec.abuf)
        av_freep(&rec.abuf[0]);
    av_freep(&rec.abuf);
    rec.abuf_cap = 0;
}

/* Sends one frame (NULL: flush) and writes every packet the encoder gives. */
static int rec_encode(AVCodecContext *enc, AVStream *st, AVFrame *frame)
{
    int ret = avcodec_send_frame(enc, frame);
    if (ret < 0 && ret != AVERROR_EOF) {
        LOGE("encode (%s): %s\n", enc->codec->name, av_err2str(ret));
        return ret;
    }
    for (;;) {
        ret = avcodec_receive_packet(enc, rec.pkt);
        if (ret == AVERROR(EAGAIN) || ret == AVERROR_EOF)
            return 0;
        if (ret < 0) {
            LOGE("encode (%s): %s\n", enc->codec->name, av_err2str(ret));
            return ret;
        }
        av_packet_rescale_ts(rec.pkt, enc->time_base, st->time_base);
        rec.pkt->stream_index = st->index;
        ret = av_interleaved_write_frame(rec.oc, rec.pkt);
        if (ret < 0) {
            LOGE("write: %s\n", av_err2str(ret));
            return ret;
        }
    }
}

static const AVCodec *pick_video_encoder(int id)
{
    const AVCodec *c = NULL;
    if (id <= 0 || id == AV_CODEC_ID_H264)
        c = avcodec_find_encoder_by_name("libx264");
    if (!c && id > 0)
        c = avcodec_find_encoder(id);
    if (!c)
        c = avcodec_find_encoder(AV_CODEC_ID_H264);
    if (!c)
        c = avcodec_find_encoder(AV_CODEC_ID_MPEG4);
    return c;
}

static const AVCodec *pick_audio_encoder(int id)
{
    const AVCodec *c = NULL;
    if (id <= 0 || id == AV_CODEC_ID_AAC)
        c = avcodec_find_encoder_by_name("aac");
    if (!c && id > 0)
        c = avcodec_find_encoder(id);
    if (!c)
        c = avcodec_find_encoder(AV_CODEC_ID_AAC);
    return c;
}

static int open_video(void)
{
    const AVCodec *codec = pick_video_encoder(rec.video_codec);
    if (!codec) {
        LOGE("no video encoder\n");
        return -1;
    }
    double fps = rec.frame_rate > 0 ? rec.frame_rate : 25.0;
    AVRational fr = av_d2q(fps, 100000);
    AVCodecContext *c = rec.venc = avcodec_alloc_context3(codec);
    rec.vst = avformat_new_stream(rec.oc, NULL);
    if (!c || !rec.vst)
        return -1;
    c->width = rec.width;
    c->height = rec.height;
    c->pix_fmt = AV_PIX_FMT_YUV420P;
    c->time_base = av_inv_q(fr);
    c->framerate = fr;
    c->gop_size = (int)(fps + 0.5) * 2;
    if (rec.video_bitrate > 0)
        c->bit_rate = rec.video_bitrate;
    if (!strcmp(codec->name, "libx264")) {
        av_opt_set(c->priv_data, "preset", "veryfast", 0);
        if (rec.video_quality > 0)
            av_opt_set_double(c->priv_data, "crf", rec.video_quality > 51 ? 51 : rec.video_quality, 0);
    } else if (rec.video_quality > 0) {
        c->flags |= AV_CODEC_FLAG_QSCALE;
        c->global_quality = (int)(FF_QP2LAMBDA * rec.video_quality);
    }
    if (codec->id == AV_CODEC_ID_H264 && strcmp(codec->name, "libx264"))
        c->strict_std_compliance = FF_COMPLIANCE_EXPERIMENTAL;
    if (rec.oc->oformat->flags & AVFMT_GLOBALHEADER)
        c->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
    int ret = avcodec_open2(c, codec, NULL);
    if (ret < 0) {
        LOGE("cannot open video encoder %s: %s\n", codec->name, av_err2str(ret));
        return -1;
    }
    avcodec_parameters_from_context(rec.vst->codecpar, c);
    rec.vst->time_base = c->time_base;
    rec.vst->avg_frame_rate = fr;
    rec.vframe = av_frame_alloc();
    if (!rec.vframe)
        return -1;
    rec.vframe->format = c->pix_fmt;
    rec.vframe->width = c->width;
    rec.vframe->height = c->height;
    if (av_frame_get_buffer(rec.vframe, 0) < 0)
        return -1;
    rec.sws = sws_getContext(rec.width, rec.height, AV_PIX_FMT_RGB565LE, c->width, c->height,
                             c->pix_fmt, SWS_BILINEAR, NULL, NULL, NULL);
    return rec.sws ? 0 : -1;
}

static int open_audio(void)
{
    const AVCodec *codec = pick_audio_encoder(rec.audio_codec);
    if (!codec) {
        LOGE("no audio encoder\n");
        return -1;
    }
    AVCodecContext *c = rec.aenc = avcodec_alloc_context3(codec);
    rec.ast = avformat_new_stream(rec.oc, NULL);
    if (!c || !rec.ast)
        return -1;
    c->sample_fmt = codec->sample_fmts ? codec->sample_fmts[0] : AV_SAMPLE_FMT_FLTP;
    c->sample_rate = rec.sample_rate;
    if (codec->supported_samplerates) {          /* nearest rate the encoder takes */
        int best = codec->supported_samplerates[0];
        for (const int *r = codec->supported_samplerates; *r; r++)
            if (abs(*r - rec.sample_rate) < abs(best - rec.sample_rate))
                best = *r;
        c->sample_rate = best;
    }
    av_channel_layout_default(&c->ch_layout, rec.channels);
    c->time_base = (AVRational){1, c->sample_rate};
    if (rec.audio_quality > 0) {
        c->flags |= AV_CODEC_FLAG_QSCALE;
        c->global_quality = (int)(FF_QP2LAMBDA * rec.audio_quality);
    } else {
        c->bit_rate = 64000 * rec.channels;
    }
    if (rec.oc->oformat->flags & AVFMT_GLOBALHEADER)
        c->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
    int ret = avcodec_open2(c, codec, NULL);
    if (ret < 0) {
        LOGE("cannot open audio encoder %s: %s\n", codec->name, av_err2str(ret));
        return -1;
    }
    avcodec_parameters_from_context(rec.ast->codecpar, c);
    rec.ast->time_base = c->time_base;
    int fs = c->frame_size > 0 ? c->frame_size : 1024;
    rec.fifo = av_audio_fifo_alloc(c->sample_fmt, c->ch_layout.nb_channels, fs * 4);
    rec.aframe = av_frame_alloc();
    if (!rec.fifo || !rec.aframe)
        return -1;
    rec.aframe->format = c->sample_fmt;
    rec.aframe->sample_rate = c->sample_rate;
    rec.aframe->nb_samples = fs;
    av_channel_layout_copy(&rec.aframe->ch_layout, &c->ch_layout);
    return av_frame_get_buffer(rec.aframe, 0) < 0 ? -1 : 0;
}

JNIEXPORT void JNICALL JFN(FFmpegFrameRecorder, jniStartUnsafe)(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&rec.lock);
    rec_free();
    rec.vpts = rec.apts = 0;
    rec.next_block = 0;
    if (!rec.path || rec.width <= 0 || rec.height <= 0) {
        LOGE("recorder: no path or size\n");
        goto out;
    }
    const char *fmt = rec.format && *rec.format ? rec.format : NULL;
    int ret = avformat_alloc_output_context2(&rec.oc, NULL, fmt, rec.path);
    if (ret < 0 || !rec.oc) {
        LOGE("recorder: no output format %s for %s\n", fmt ? fmt : "(guess)", rec.path);
        goto fail;
    }
    rec.pkt = av_packet_alloc();
    if (!rec.pkt || open_video() < 0)
        goto fail;
    if (rec.channels > 0 && rec.sample_rate > 0 && open_audio() < 0)
        goto fail;
    if (!(rec.oc->oformat->flags & AVFMT_NOFILE)
        && (ret = avio_open(&rec.oc->pb, rec.path, AVIO_FLAG_WRITE)) < 0) {
        LOGE("recorder: cannot write %s: %s\n", rec.path, av_err2str(ret));
        goto fail;
    }
    if ((ret = avformat_write_header(rec.oc, NULL)) < 0) {
        LOGE("recorder: header: %s\n", av_err2str(ret));
        goto fail;
    }
    goto out;
fail:
    rec_free();
out:
    pthread_mutex_unlock(&rec.lock);
}

JNIEXPORT jboolean JNICALL JFN(FFmpegFrameRecorder, jniRecordImage)(JNIEnv *env, jobject thiz, jbyteArray image)
{
    jboolean ok = JNI_FALSE;
    pthread_mutex_lock(&rec.lock);
    if (!rec.oc || !rec.venc || !rec.sws || !image)
        goto out;
    jsize need = (jsize)rec.width * rec.height * 2;
    if ((*env)->GetArrayLength(env, image) < need) {
        LOGE("recordImage: array shorter than width*height*2\n");
        goto out;
    }
    if (av_frame_make_writable(rec.vframe) < 0)
        goto out;
    jbyte *px = (*env)->GetPrimitiveArrayCritical(env, image, NULL);
    if (!px)
        goto out;
    const uint8_t *src[4] = {(const uint8_t *)px};
    int src_ls[4] = {rec.width * 2};
    sws_scale(rec.sws, src, src_ls, 0, rec.height, rec.vframe->data, rec.vframe->linesize);
    (*env)->ReleasePrimitiveArrayCritical(env, image, px, JNI_ABORT);
    rec.vframe->pts = rec.vpts++;
    ok = rec_encode(rec.venc, rec.vst, rec.vframe) == 0;
out:
    pthread_mutex_unlock(&rec.lock);
    return ok;
}

/* Encodes whole frame_size chunks from the fifo; with flush, the rest too. */
static void rec_drain_fifo(int flush)
{
    int fs = rec.aframe->nb_samples;
    for (;;) {
        int avail = av_audio_fifo_size(rec.fifo);
        if (avail <= 0 || (avail < fs && !flush))
            return;
        int n = avail < fs ? avail : fs;
        AVFrame *f = rec.aframe;
        if (n < fs) {                     /* last, short frame */
            f = av_frame_alloc();
            if (!f)
                return;
            f->format = rec.aenc->sample_fmt;
            f->sample_rate = rec.aenc->sample_rate;
            f->nb_samples = n;
            av_channel_layout_copy(&f->ch_layout, &rec.aenc->ch_layout);
            if (av_frame_get_buffer(f, 0) < 0) {
                av_frame_free(&f);
                return;
            }
        } else if (av_frame_make_writable(f) < 0) {
            return;
        }
        av_audio_fifo_read(rec.fifo, (void **)f->data, n);
        f->pts = rec.apts;
        rec.apts += n;
        int ret = rec_encode(rec.aenc, rec.ast, f);
        if (f != rec.aframe)
            av_frame_free(&f);
        if (ret < 0)
            return;
    }
}

/* Pushes converted samples into the fifo; in == NULL flushes the resampler. */
static void rec_push_audio(const uint8_t **in, int n)
{
    int ch = rec.aenc->ch_layout.nb_channels;
    int cap = swr_get_out_samples(rec.swr, n) + 32;
    if (cap > rec.abuf_cap) {
        if (rec.abuf)
            av_freep(&rec.abuf[0]);
        av_freep(&rec.abuf);
        rec.abuf_cap = 0;
        if (av_samples_alloc_array_and_samples(&rec.abuf, NULL, ch, cap, rec.aenc->sample_fmt, 0) < 0)
            return;
        rec.abuf_cap = cap;
    }
    int got = swr_convert(rec.swr, rec.abuf, rec.abuf_cap, in, n);
    if (got > 0)
        av_audio_fifo_write(rec.fifo, (void **)rec.abuf, got);
}

JNIEXPORT void JNICALL JFN(FFmpegFrameRecorder, putSameleArray)(JNIEnv *env, jobject thiz, jint position, jint mode, jobjectArray pixs)
{
    pthread_mutex_lock(&rec.lock);
    if (!rec.oc || !rec.aenc || !rec.fifo || !pixs)
        goto out;
    if (mode != 0 && mode != 1) {
        LOGE("putSameleArray: unknown mode %d\n", mode);
        goto out;
    }
    if (position != rec.next_block)
        LOGW("putSameleArray: block %d where %d was expected\n", position, rec.next_block);
    rec.next_block = position + 1;
    int planes = (*env)->GetArrayLength(env, pixs);
    int ch = mode == 0 ? planes : 2;
    if (ch <= 0 || ch > 8 || (mode == 1 && planes < 1))
        goto out;
    /* copy the block out of the JVM */
    int bps = mode == 0 ? 4 : 2;
    int n = -1;
    jbyteArray arr[8] = {0};
    for (int c = 0; c < (mode == 0 ? ch : 1); c++) {
        arr[c] = (jbyteArray)(*env)->GetObjectArrayElement(env, pixs, c);
        int len = arr[c] ? (*env)->GetArrayLength(env, arr[c]) : 0;
        int s = mode == 0 ? len / bps : len / (bps * 2);
        if (n < 0 || s < n)
            n = s;
    }
    uint8_t *data = n > 0 ? av_malloc((size_t)n * bps * ch) : NULL;
    const uint8_t *in[8] = {0};
    if (data) {
        if (mode == 0) {
            for (int c = 0; c < ch; c++) {
                in[c] = data + (size_t)c * n * bps;
                (*env)->GetByteArrayRegion(env, arr[c], 0, n * bps, (jbyte *)in[c]);
            }
        } else {
            in[0] = data;
            (*env)->GetByteArrayRegion(env, arr[0], 0, n * bps * 2, (jbyte *)data);
        }
    }
    for (int c = 0; c < 8; c++)
        if (arr[c])
            (*env)->DeleteLocalRef(env, arr[c]);
    if (!data)
        goto out;
    if (!rec.swr || rec.swr_mode != mode || rec.swr_ch != ch) {
        if (rec.swr) {                          /* source shape changed: flush the old one */
            rec_push_audio(NULL, 0);
            swr_free(&rec.swr);
        }
        AVChannelLayout in_layout;
        av_channel_layout_default(&in_layout, ch);
        int ret = swr_alloc_set_opts2(&rec.swr, &rec.aenc->ch_layout, rec.aenc->sample_fmt,
                                      rec.aenc->sample_rate, &in_layout,
                                      mode == 0 ? AV_SAMPLE_FMT_FLTP : AV_SAMPLE_FMT_S16,
                                      rec.sample_rate, 0, NULL);
        av_channel_layout_uninit(&in_layout);
        if (ret < 0 || swr_init(rec.swr) < 0) {
            LOGE("putSameleArray: no swresample context\n");
            swr_free(&rec.swr);
            av_free(data);
            goto out;
        }
        rec.swr_mode = mode;
        rec.swr_ch = ch;
    }
    rec_push_audio(in, n);
    av_free(data);
    rec_drain_fifo(0);
out:
    pthread_mutex_unlock(&rec.lock);
}

JNIEXPORT void JNICALL JFN(FFmpegFrameRecorder, jniStop)(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&rec.lock);
    if (rec.oc) {
        if (rec.venc)
            rec_encode(rec.venc, rec.vst, NULL);
        if (rec.aenc && rec.fifo) {
            if (rec.swr)
                rec_push_audio(NULL, 0);
            rec_drain_fifo(1);
            rec_encode(rec.aenc, rec.ast, NULL);
        }
        int ret = av_write_trailer(rec.oc);
        if (ret < 0)
            LOGE("recorder: trailer: %s\n", av_err2str(ret));
    }
    rec_free();
    pthread_mutex_unlock(&rec.lock);
}
