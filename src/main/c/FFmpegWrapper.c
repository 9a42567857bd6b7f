/*
 * Natives of com.ixriro.scanner911.audio.FFmpegWrapper: decodes the MP3 temp file that AudioStore
 * keeps appending to while it is read. The file is read at the decoder's own offsets: complete
 * MP3 frames are indexed by byte offset and start time as they arrive (on each getMaximumTime and
 * decodeAudio call), decoded with libavcodec and converted with libswresample to interleaved
 * signed 16-bit PCM. A seek jumps to the indexed frame at that time.
 *
 * The Java side calls from several threads (decoder, output, download and UI), so every call on
 * a handle holds its lock.
 */
#include <jni.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#include <libavcodec/avcodec.h>
#include <libavutil/channel_layout.h>
#include <libavutil/intreadwrite.h>
#include <libswresample/swresample.h>

#define SCAN_CHUNK_SIZE 65536

typedef struct {
    int64_t offset;
    int size;
    double time;
} Frame;

typedef struct {
    pthread_mutex_t lock;
    int fd;
    uint8_t *scanBuffer;

    /* Index of the complete frames stored so far */
    Frame *frames;
    int frameCount;
    int frameCapacity;
    int64_t scanOffset;
    double maximumTime;
    int sampleRate;
    int channels;

    AVCodecContext *codec;
    SwrContext *swr;
    AVPacket *packet;
    AVFrame *frame;

    /* Decoding position: the next frame to decode, and the byte offset and time after the last
       decoded frame. pcm holds decoded bytes not yet handed out, from pcmStart to pcmEnd. */
    int nextFrame;
    int64_t decodedPosition;
    double decodedTime;
    uint8_t *pcm;
    int pcmStart;
    int pcmEnd;
    int pcmCapacity;
} Decoder;

/*
 * Length in bytes of the MPEG audio layer III frame with header h, or 0 if h is not one. Sets the
 * frame's sample rate, channel count and number of samples.
 */
static int parse_header(uint32_t h, int *sampleRate, int *channels, int *samples)
{
    static const int bitrates[2][15] = {
        { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 },
        { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 }
    };
    static const int sampleRates[3] = { 44100, 48000, 32000 };
    int version = (h >> 19) & 3, layer = (h >> 17) & 3, bitrate = (h >> 12) & 15, rate = (h >> 10) & 3;
    int mpeg1 = version == 3;

    if ((h & 0xFFE00000) != 0xFFE00000 || version == 1 || layer != 1 || bitrate == 0 || bitrate == 15 || rate == 3) {
        return 0;
    }

    /* MPEG-2 halves and MPEG-2.5 quarters the MPEG-1 rates */
    *sampleRate = sampleRates[rate] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
    *channels = ((h >> 6) & 3) == 3 ? 1 : 2;
    *samples = mpeg1 ? 1152 : 576;
    return (mpeg1 ? 144 : 72) * bitrates[!mpeg1][bitrate] * 1000 / *sampleRate + ((h >> 9) & 1);
}

static void add_frame(Decoder *d, int64_t offset, int size, double duration)
{
    if (d->frameCount == d->frameCapacity) {
        Frame *frames = realloc(d->frames, sizeof(Frame) * (d->frameCapacity * 2 + 1024));
        if (frames == NULL) {
            return;
        }
        d->frames = frames;
        d->frameCapacity = d->frameCapacity * 2 + 1024;
    }

    d->frames[d->frameCount].offset = offset;
    d->frames[d->frameCount].size = size;
    d->frames[d->frameCount].time = d->maximumTime;
    d->frameCount++;
    d->maximumTime += duration;
}

/*
 * Indexes the frames appended since the last scan. A frame counts once the header of the next one
 * (or an ID3 tag) is stored after it, which also keeps false syncs in junk out. ID3v2 tags are
 * skipped.
 */
static void scan(Decoder *d)
{
    for (;;) {
        ssize_t amount = pread(d->fd, d->scanBuffer, SCAN_CHUNK_SIZE, d->scanOffset);
        int position = 0;

        while (position + 4 <= amount) {
            const uint8_t *b = d->scanBuffer + position;
            int sampleRate, channels, samples, size;

            if (memcmp(b, "ID3", 3) == 0) {
                if (position + 10 > amount) {
                    break;
                }
                /* 10 byte header, syncsafe size, optional 10 byte footer */
                position += 10 + (b[5] & 0x10 ? 10 : 0)
                    + ((b[6] & 0x7F) << 21 | (b[7] & 0x7F) << 14 | (b[8] & 0x7F) << 7 | (b[9] & 0x7F));
                continue;
            }

            size = parse_header(AV_RB32(b), &sampleRate, &channels, &samples);
            if (size == 0) {
                position++;
                continue;
            }
            if (position + size + 4 > amount) {
                break;
            }
            /* The next header must share sync, version, layer and sample rate */
            if ((AV_RB32(b + size) & 0xFFFE0C00) != (AV_RB32(b) & 0xFFFE0C00) && memcmp(b + size, "ID3", 3) != 0) {
                position++;
                continue;
            }

            if (d->frameCount == 0) {
                d->sampleRate = sampleRate;
                d->channels = channels;
            }
            add_frame(d, d->scanOffset + position, size, (double) samples / sampleRate);
            position += size;
        }

        d->scanOffset += position;
        if (position == 0 || amount < SCAN_CHUNK_SIZE) {
            break;
        }
    }
}

static void append_pcm(Decoder *d, AVFrame *frame)
{
    int bytesPerSample = 2 * d->channels;
    int needed = frame->nb_samples * bytesPerSample;
    uint8_t *out;
    int converted;

    /* Move what is left to the front, then grow if still too small */
    if (d->pcmStart > 0) {
        memmove(d->pcm, d->pcm + d->pcmStart, d->pcmEnd - d->pcmStart);
        d->pcmEnd -= d->pcmStart;
        d->pcmStart = 0;
    }
    if (d->pcmEnd + needed > d->pcmCapacity) {
        uint8_t *pcm = realloc(d->pcm, d->pcmEnd + needed);
        if (pcm == NULL) {
            return;
        }
        d->pcm = pcm;
        d->pcmCapacity = d->pcmEnd + needed;
    }

    if (d->swr == NULL) {
        AVChannelLayout layout;
        av_channel_layout_default(&layout, d->channels);
        if (swr_alloc_set_opts2(&d->swr, &layout, AV_SAMPLE_FMT_S16, d->sampleRate,
                                &frame->ch_layout, frame->format, frame->sample_rate, 0, NULL) < 0
                || swr_init(d->swr) < 0) {
            swr_free(&d->swr);
            return;
        }
    }

    out = d->pcm + d->pcmEnd;
    converted = swr_convert(d->swr, &out, frame->nb_samples, (const uint8_t **) frame->extended_data, frame->nb_samples);
    if (converted > 0) {
        d->pcmEnd += converted * bytesPerSample;
    }
}

/* Frames that fail to decode add no PCM; the position and time still move past them. */
static void decode_frame(Decoder *d, int index)
{
    Frame *f = &d->frames[index];

    if (av_new_packet(d->packet, f->size) == 0) {
        if (pread(d->fd, d->packet->data, f->size, f->offset) == f->size
                && avcodec_send_packet(d->codec, d->packet) == 0) {
            while (avcodec_receive_frame(d->codec, d->frame) == 0) {
                append_pcm(d, d->frame);
                av_frame_unref(d->frame);
            }
        }
        av_packet_unref(d->packet);
    }

    d->decodedPosition = f->offset + f->size;
    d->decodedTime = index + 1 < d->frameCount ? d->frames[index + 1].time : d->maximumTime;
}

static void free_decoder(Decoder *d)
{
    if (d->fd >= 0) {
        close(d->fd);
    }
    avcodec_free_context(&d->codec);
    swr_free(&d->swr);
    av_packet_free(&d->packet);
    av_frame_free(&d->frame);
    free(d->scanBuffer);
    free(d->frames);
    free(d->pcm);
    pthread_mutex_destroy(&d->lock);
    free(d);
}

/* Returns 0 when the file cannot be read or holds no complete frame yet. */
JNIEXPORT jlong JNICALL Java_com_ixriro_scanner911_audio_FFmpegWrapper_createDecoder(JNIEnv *env, jclass cls, jstring filePath)
{
    const char *path = (*env)->GetStringUTFChars(env, filePath, NULL);
    const AVCodec *codec = avcodec_find_decoder(AV_CODEC_ID_MP3);
    Decoder *d = calloc(1, sizeof(Decoder));

    if (d == NULL) {
        (*env)->ReleaseStringUTFChars(env, filePath, path);
        return 0;
    }
    pthread_mutex_init(&d->lock, NULL);
    d->fd = open(strncmp(path, "file:", 5) == 0 ? path + 5 : path, O_RDONLY);
    (*env)->ReleaseStringUTFChars(env, filePath, path);

    d->scanBuffer = malloc(SCAN_CHUNK_SIZE);
    if (d->fd < 0 || d->scanBuffer == NULL) {
        free_decoder(d);
        return 0;
    }

    scan(d);
    if (d->frameCount == 0 || codec == NULL) {
        free_decoder(d);
        return 0;
    }

    d->codec = avcodec_alloc_context3(codec);
    d->packet = av_packet_alloc();
    d->frame = av_frame_alloc();
    if (d->codec == NULL || d->packet == NULL || d->frame == NULL || avcodec_open2(d->codec, codec, NULL) < 0) {
        free_decoder(d);
        return 0;
    }

    d->decodedPosition = d->frames[0].offset;
    return (jlong) (intptr_t) d;
}

/*
 * Fills buffer with exactly bufferSize bytes of interleaved signed 16-bit PCM and returns it, or
 * returns null, leaving buffer untouched, while less than that can be decoded from what is stored.
 * Decoded PCM is kept for the next call, so decoding that reached the stored end goes on once more
 * is appended. Never blocks.
 */
JNIEXPORT jbyteArray JNICALL Java_com_ixriro_scanner911_audio_FFmpegWrapper_decodeAudio(JNIEnv *env, jclass cls, jlong decoder, jbyteArray buffer, jint bufferSize)
{
    Decoder *d = (Decoder *) (intptr_t) decoder;
    jbyteArray result = NULL;

    /* AudioPlayer's download thread may start decoding after stop() closed the wrapper (handle 0). */
    if (d == NULL) {
        return NULL;
    }
    pthread_mutex_lock(&d->lock);
    while (d->pcmEnd - d->pcmStart < bufferSize) {
        if (d->nextFrame == d->frameCount) {
            scan(d);
            if (d->nextFrame == d->frameCount) {
                break;
            }
        }
        decode_frame(d, d->nextFrame++);
    }

    if (d->pcmEnd - d->pcmStart >= bufferSize) {
        (*env)->SetByteArrayRegion(env, buffer, 0, bufferSize, (const jbyte *) (d->pcm + d->pcmStart));
        d->pcmStart += bufferSize;
        result = buffer;
    }
    pthread_mutex_unlock(&d->lock);
    return result;
}

/* Seconds handed out so far: the time after the last decoded frame less the PCM still kept. */
JNIEXPORT jdouble JNICALL Java_com_ixriro_scanner911_audio_FFmpegWrapper_getCurrentTime(JNIEnv *env, jclass cls, jlong decoder)
{
    Decoder *d = (Decoder *) (intptr_t) decoder;
    double time;

    pthread_mutex_lock(&d->lock);
    time = d->decodedTime - (double) (d->pcmEnd - d->pcmStart) / (2.0 * d->channels * d->sampleRate);
    pthread_mutex_unlock(&d->lock);
    return time;
}

/* Seconds of complete frames stored so far. */
JNIEXPORT jdouble JNICALL Java_com_ixriro_scanner911_audio_FFmpegWrapper_getMaximumTime(JNIEnv *env, jclass cls, jlong decoder)
{
    Decoder *d = (Decoder *) (intptr_t) decoder;
    double time;

    pthread_mutex_lock(&d->lock);
    scan(d);
    time = d->maximumTime;
    pthread_mutex_unlock(&d->lock);
    return time;
}

/* Goes to the last frame starting at or before the time (the first frame for earlier times). */
JNIEXPORT void JNICALL Java_com_ixriro_scanner911_audio_FFmpegWrapper_seekToTime(JNIEnv *env, jclass cls, jlong decoder, jdouble time)
{
    Decoder *d = (Decoder *) (intptr_t) decoder;
    int low = 0, high;

    pthread_mutex_lock(&d->lock);
    high = d->frameCount;
    while (low < high) {
        int middle = (low + high) / 2;
        if (d->frames[middle].time <= time) {
            low = middle + 1;
        } else {
            high = middle;
        }
    }

    d->nextFrame = low > 0 ? low - 1 : 0;
    d->decodedPosition = d->frames[d->nextFrame].offset;
    d->decodedTime = d->frames[d->nextFrame].time;
    d->pcmStart = d->pcmEnd = 0;
    avcodec_flush_buffers(d->codec);
    pthread_mutex_unlock(&d->lock);
}

JNIEXPORT jint JNICALL Java_com_ixriro_scanner911_audio_FFmpegWrapper_getSampleRate(JNIEnv *env, jclass cls, jlong decoder)
{
    return ((Decoder *) (intptr_t) decoder)->sampleRate;
}

JNIEXPORT jint JNICALL Java_com_ixriro_scanner911_audio_FFmpegWrapper_getNumberOfChannels(JNIEnv *env, jclass cls, jlong decoder)
{
    return ((Decoder *) (intptr_t) decoder)->channels;
}

/* Byte offset in the file after the last decoded frame. */
JNIEXPORT jlong JNICALL Java_com_ixriro_scanner911_audio_FFmpegWrapper_getPositionInFile(JNIEnv *env, jclass cls, jlong decoder)
{
    Decoder *d = (Decoder *) (intptr_t) decoder;
    jlong position;

    if (d == NULL) {
        return 0;
    }
    pthread_mutex_lock(&d->lock);
    position = d->decodedPosition;
    pthread_mutex_unlock(&d->lock);
    return position;
}

JNIEXPORT void JNICALL Java_com_ixriro_scanner911_audio_FFmpegWrapper_releaseDecoder(JNIEnv *env, jclass cls, jlong decoder)
{
    free_decoder((Decoder *) (intptr_t) decoder);
}
