/*
 * Stand-in of the VMS OpenSDK's native player (libvmsplayer.so): the `native` methods of
 * com.jaltatia.vmsopensdk.VMSSDKPlayer that the demo reaches (not setUriNative,
 * getAudioSampleRate4TalkNative, setDecodeModeNative). There is no device and no stream: each
 * player is kept in a table by its pointer (a positive id handed out by
 * VMSSDKContext.createRTSPPlayer) and reports to its PlayerCallback what a device would. Events are queued on the main looper through
 * TPMessageQueueJNI.post, so they arrive after the call that caused them has returned, and come back
 * through TPMessageQueueJNI.deliverNative, which looks up the callback registered by then.
 *
 * onPlayStatusChange(status, 0): 2 when real play, playback or voice talk starts (or play resumes),
 *   1 on pause, 0 when everything stops (stop, stopVoiceTalk without video, end of playback), 3 when
 *   real play or playback fails: the VMS holds the device offline (VMSSDKContext.isPlayable).
 * onPlayTimeUpdate(seconds): playback position at start, on seek and every second of play
 *   (speed / unit seconds per second); during real play the wall clock, every second.
 * onRecordStatusChange(1 start / 0 stop, 0, path); onRecordDurationUpdate(seconds) every second.
 * onChangeQuality(quality); onSnapshot(channel, path) after a small PNG is written at path.
 * Each start of real play or playback also hands a new program to the player's RenderComponent
 * (RenderComponent.programAdded, by the render adapter), which shows it in one plain video view.
 * Calls that cannot apply (pointer 0 or unknown, nothing playing, ...) return a negative code.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

enum { EV_STATUS = 1, EV_TIME, EV_REC_STATUS, EV_REC_DURATION, EV_QUALITY, EV_SNAPSHOT, EV_TICK, EV_PROGRAM };
enum { MODE_STOPPED = 0, MODE_LIVE, MODE_PLAYBACK };

typedef struct {
    jlong id;
    jobject cb;                    /* global ref to the PlayerCallback */
    int mode, paused, channel;
    int recording, talking, speaking;
    jlong ticking;                 /* id of the pending once-a-second tick, 0 if none */
    jlong speed, speed_unit, pos_ms, start_s, end_s, rec_secs, render_adapter;
    char rec_path[512];
} Player;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Player *players;
static int count, cap;
static jlong ticks;

static Player *find(jlong id, int create) {
    int i;
    if (id <= 0) return NULL;
    for (i = 0; i < count; i++)
        if (players[i].id == id) return &players[i];
    if (!create) return NULL;
    if (count == cap) {
        Player *grown = realloc(players, sizeof(Player) * (cap ? cap * 2 : 16));
        if (!grown) return NULL;
        players = grown;
        cap = cap ? cap * 2 : 16;
    }
    memset(&players[count], 0, sizeof(Player));
    players[count].id = id;
    players[count].speed = players[count].speed_unit = 1;
    return &players[count++];
}

static void copy_str(JNIEnv *env, jstring s, char *out, size_t size) {
    const char *c;
    out[0] = 0;
    if (!s) return;
    c = (*env)->GetStringUTFChars(env, s, NULL);
    if (!c) return;
    snprintf(out, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

/* Queues one event for player id on the main looper. */
static void post(JNIEnv *env, jlong id, int what, jlong a1, jlong a2, const char *text, jlong delay) {
    jclass q;
    jmethodID m;
    jstring s = NULL;
    if ((*env)->ExceptionCheck(env)) return;
    q = (*env)->FindClass(env, "com/jaltatia/applibs/util/TPMessageQueueJNI");
    if (!q) return;
    m = (*env)->GetStaticMethodID(env, q, "post", "(JIJJLjava/lang/String;J)V");
    if (!m) return;
    if (text) s = (*env)->NewStringUTF(env, text);
    (*env)->CallStaticVoidMethod(env, q, m, id, (jint) what, a1, a2, s, delay);
    if (s) (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, q);
}

static int active(Player *p) {
    return (p->mode != MODE_STOPPED && !p->paused) || p->recording;
}

static void ensure_ticking(JNIEnv *env, Player *p) {
    if (!p->ticking && active(p)) {
        p->ticking = ++ticks;
        post(env, p->id, EV_TICK, p->ticking, 0, NULL, 1000);
    }
}

static void end_record(JNIEnv *env, Player *p) {
    FILE *f = fopen(p->rec_path, "ab");
    if (f) {
        fprintf(f, "duration %lld s\n", (long long) p->rec_secs);
        fclose(f);
    }
    p->recording = 0;
    post(env, p->id, EV_REC_STATUS, 0, 0, p->rec_path, 0);
}

/* Stops recording, video and talk; reports status 0 if anything was running. */
static void stop_all(JNIEnv *env, Player *p) {
    int was = p->mode != MODE_STOPPED || p->talking;
    if (p->recording) end_record(env, p);
    p->mode = MODE_STOPPED;
    p->paused = p->talking = p->speaking = 0;
    if (was) post(env, p->id, EV_STATUS, 0, 0, NULL, 0);
}

#define PLAYER_FN(ret, name) JNIEXPORT ret JNICALL Java_com_jaltatia_vmsopensdk_VMSSDKPlayer_##name
#define BEGIN(id) Player *p; pthread_mutex_lock(&lock); p = find(id, 1); if (p)
#define END pthread_mutex_unlock(&lock)

/* A player's life starts here: whatever an earlier player of this pointer left is dropped. */
PLAYER_FN(void, initNative)(JNIEnv *env, jobject thiz, jlong ptr, jstring path) {
    BEGIN(ptr) {
        if (p->cb) (*env)->DeleteGlobalRef(env, p->cb);
        memset(p, 0, sizeof *p);
        p->id = ptr;
        p->speed = p->speed_unit = 1;
    }
    END;
}

PLAYER_FN(void, registerPlayerCallbackNative)(JNIEnv *env, jobject thiz, jlong ptr, jobject cb) {
    BEGIN(ptr) {
        if (p->cb) (*env)->DeleteGlobalRef(env, p->cb);
        p->cb = cb ? (*env)->NewGlobalRef(env, cb) : NULL;
    }
    END;
}

PLAYER_FN(void, deinitNative)(JNIEnv *env, jobject thiz, jlong ptr) {
    Player *p;
    pthread_mutex_lock(&lock);
    p = find(ptr, 0);
    if (p) {
        if (p->cb) (*env)->DeleteGlobalRef(env, p->cb);
        *p = players[--count];
    }
    END;
}

PLAYER_FN(void, setRenderAdapterNative)(JNIEnv *env, jobject thiz, jlong ptr, jlong adapter) {
    BEGIN(ptr) p->render_adapter = adapter;
    END;
}

/* Queue handles: 8 * id + n, n = 1..4 for the render queues, 5 for the talk frame queue. */
static jlong queue(jlong ptr, int n) {
    return ptr > 0 ? ptr * 8 + n : 0;
}
PLAYER_FN(jlong, getMsgQueueToRC4RENative)(JNIEnv *env, jobject thiz, jlong ptr) { return queue(ptr, 1); }
PLAYER_FN(jlong, getMsgQueueFromRC4RENative)(JNIEnv *env, jobject thiz, jlong ptr) { return queue(ptr, 2); }
PLAYER_FN(jlong, getMsgQueueToRC4PENative)(JNIEnv *env, jobject thiz, jlong ptr) { return queue(ptr, 3); }
PLAYER_FN(jlong, getMsgQueueFromRC4PENative)(JNIEnv *env, jobject thiz, jlong ptr) { return queue(ptr, 4); }

/* Whether the VMS reaches the device the player was made for (asked outside the lock). */
static int playable(JNIEnv *env, jlong ptr) {
    jclass c = (*env)->FindClass(env, "com/jaltatia/vmsopensdk/VMSSDKContext");
    jmethodID m = c ? (*env)->GetStaticMethodID(env, c, "isPlayable", "(J)Z") : NULL;
    return m && (*env)->CallStaticBooleanMethod(env, c, m, ptr);
}

PLAYER_FN(jint, startRealPlayNative)(JNIEnv *env, jobject thiz, jlong ptr, jint channel) {
    jint rc = -1;
    int online = playable(env, ptr);
    BEGIN(ptr) {
        rc = 0;
        p->channel = channel;
        if (!online) {
            post(env, ptr, EV_STATUS, 3, 0, NULL, 0);
        } else if (p->mode != MODE_LIVE || p->paused) {
            if (p->mode != MODE_LIVE) post(env, ptr, EV_PROGRAM, 0, channel, NULL, 0);
            p->mode = MODE_LIVE;
            p->paused = 0;
            post(env, ptr, EV_STATUS, 2, 0, NULL, 0);
            ensure_ticking(env, p);
        }
    }
    END;
    return rc;
}

PLAYER_FN(jint, startPlaybackNative)(JNIEnv *env, jobject thiz, jlong ptr, jstring uri, jintArray codes,
                                     jlong start, jlong end, jint speed, jint unit) {
    jint rc = -1;
    int online = playable(env, ptr);
    BEGIN(ptr) {
        if (start > end) {
            rc = -2;
        } else if (speed <= 0 || unit <= 0) {
            rc = -3;
        } else if (!online) {
            rc = 0;
            post(env, ptr, EV_STATUS, 3, 0, NULL, 0);
        } else {
            rc = 0;
            p->mode = MODE_PLAYBACK;
            p->paused = 0;
            p->start_s = start;
            p->end_s = end;
            p->pos_ms = start * 1000;
            p->speed = speed;
            p->speed_unit = unit;
            post(env, ptr, EV_PROGRAM, 0, p->channel, NULL, 0);
            post(env, ptr, EV_STATUS, 2, 0, NULL, 0);
            post(env, ptr, EV_TIME, start, 0, NULL, 0);
            ensure_ticking(env, p);
        }
    }
    END;
    return rc;
}

PLAYER_FN(jint, pauseNative)(JNIEnv *env, jobject thiz, jlong ptr) {
    jint rc = -1;
    BEGIN(ptr) if (p->mode != MODE_STOPPED && !p->paused) {
        rc = 0;
        p->paused = 1;
        post(env, ptr, EV_STATUS, 1, 0, NULL, 0);
    }
    END;
    return rc;
}

PLAYER_FN(jint, resumeNative)(JNIEnv *env, jobject thiz, jlong ptr) {
    jint rc = -1;
    BEGIN(ptr) if (p->mode != MODE_STOPPED && p->paused) {
        rc = 0;
        p->paused = 0;
        post(env, ptr, EV_STATUS, 2, 0, NULL, 0);
        ensure_ticking(env, p);
    }
    END;
    return rc;
}

PLAYER_FN(jint, seekNative)(JNIEnv *env, jobject thiz, jlong ptr, jlong ts) {
    jint rc = -1;
    BEGIN(ptr) if (p->mode == MODE_PLAYBACK && ts >= p->start_s && ts <= p->end_s) {
        rc = 0;
        p->pos_ms = ts * 1000;
        post(env, ptr, EV_TIME, ts, 0, NULL, 0);
    }
    END;
    return rc;
}

PLAYER_FN(void, setSpeedNative)(JNIEnv *env, jobject thiz, jint speed, jint unit, jlong ptr) {
    BEGIN(ptr) if (speed > 0 && unit > 0) {
        p->speed = speed;
        p->speed_unit = unit;
    }
    END;
}

PLAYER_FN(jint, stopNative)(JNIEnv *env, jobject thiz, jlong ptr) {
    jint rc = -1;
    BEGIN(ptr) {
        rc = 0;
        stop_all(env, p);
    }
    END;
    return rc;
}

PLAYER_FN(jboolean, isInStoppedStatusNative)(JNIEnv *env, jobject thiz, jlong ptr) {
    jboolean stopped = JNI_TRUE;
    Player *p;
    pthread_mutex_lock(&lock);
    p = find(ptr, 0);
    if (p && (p->mode != MODE_STOPPED || p->talking)) stopped = JNI_FALSE;
    END;
    return stopped;
}

PLAYER_FN(jint, startVoiceTalkNative)(JNIEnv *env, jobject thiz, jlong ptr, jint mode, jint server) {
    jint rc = -1;
    BEGIN(ptr) {
        rc = 0;
        if (!p->talking) {
            p->talking = 1;
            post(env, ptr, EV_STATUS, 2, 0, NULL, 0);
        }
    }
    END;
    return rc;
}

PLAYER_FN(jint, stopVoiceTalkNative)(JNIEnv *env, jobject thiz, jlong ptr, jint mode) {
    jint rc = -1;
    BEGIN(ptr) if (p->talking) {
        rc = 0;
        p->talking = p->speaking = 0;
        if (p->mode == MODE_STOPPED) post(env, ptr, EV_STATUS, 0, 0, NULL, 0);
    }
    END;
    return rc;
}

PLAYER_FN(jint, startSpeakNative)(JNIEnv *env, jobject thiz, jlong ptr) {
    jint rc = -1;
    BEGIN(ptr) if (p->talking) {
        rc = 0;
        p->speaking = 1;
    }
    END;
    return rc;
}

PLAYER_FN(jint, stopSpeakNative)(JNIEnv *env, jobject thiz, jlong ptr) {
    jint rc = -1;
    BEGIN(ptr) if (p->speaking) {
        rc = 0;
        p->speaking = 0;
    }
    END;
    return rc;
}

PLAYER_FN(jlong, getFrameQueue4TalkNative)(JNIEnv *env, jobject thiz, jlong ptr) {
    jlong q = 0;
    BEGIN(ptr) if (p->talking) q = queue(ptr, 5);
    END;
    return q;
}

PLAYER_FN(jint, changeQualityNative)(JNIEnv *env, jobject thiz, jlong ptr, jint quality) {
    jint rc = -1;
    BEGIN(ptr) if (quality >= 0) {
        rc = 0;
        post(env, ptr, EV_QUALITY, quality, 0, NULL, 0);
    }
    END;
    return rc;
}

/* A 16x9 dark grey PNG: the picture of a stream that has no pixels. */
static const unsigned char SNAPSHOT_PNG[] = {
    137,80,78,71,13,10,26,10,0,0,0,13,73,72,68,82,0,0,0,16,0,0,0,9,8,6,0,0,0,59,42,172,50,0,0,0,22,
    73,68,65,84,120,218,99,112,240,8,248,79,9,102,24,53,96,212,0,32,6,0,38,203,9,0,40,1,23,16,0,0,0,
    0,73,69,78,68,174,66,96,130
};

PLAYER_FN(jint, snapshotNative)(JNIEnv *env, jobject thiz, jlong ptr, jstring path) {
    jint rc = -1;
    char file[512];
    FILE *f;
    BEGIN(ptr) if (p->mode != MODE_STOPPED) {
        copy_str(env, path, file, sizeof file);
        f = file[0] ? fopen(file, "wb") : NULL;
        if (!f) {
            rc = -2;
        } else {
            rc = fwrite(SNAPSHOT_PNG, 1, sizeof SNAPSHOT_PNG, f) == sizeof SNAPSHOT_PNG ? 0 : -3;
            if (fclose(f) != 0) rc = -3;
            if (rc == 0) post(env, ptr, EV_SNAPSHOT, p->channel, 0, file, 0);
        }
    }
    END;
    return rc;
}

PLAYER_FN(jint, startRecordNative)(JNIEnv *env, jobject thiz, jlong ptr, jstring path) {
    jint rc = -1;
    FILE *f;
    BEGIN(ptr) if (p->mode != MODE_STOPPED && !p->recording) {
        copy_str(env, path, p->rec_path, sizeof p->rec_path);
        f = p->rec_path[0] ? fopen(p->rec_path, "wb") : NULL;
        if (!f) {
            rc = -2;
        } else {
            rc = 0;
            fprintf(f, "stand-in recording of channel %d\n", p->channel);
            fclose(f);
            p->recording = 1;
            p->rec_secs = 0;
            post(env, ptr, EV_REC_STATUS, 1, 0, p->rec_path, 0);
            ensure_ticking(env, p);
        }
    }
    END;
    return rc;
}

PLAYER_FN(jint, stopRecordNative)(JNIEnv *env, jobject thiz, jlong ptr) {
    jint rc = -1;
    BEGIN(ptr) if (p->recording) {
        rc = 0;
        end_record(env, p);
    }
    END;
    return rc;
}

/* There is no audio: sound on and off only need a known player. */
static jint known(jlong ptr) {
    jint rc = -1;
    BEGIN(ptr) rc = 0;
    END;
    return rc;
}
PLAYER_FN(jint, turnOnSoundNative)(JNIEnv *env, jobject thiz, jlong ptr) { return known(ptr); }
PLAYER_FN(jint, turnOffSoundNative)(JNIEnv *env, jobject thiz, jlong ptr) { return known(ptr); }

/* One second of play: advances the clocks and queues what they report, then the next second. */
static void tick(JNIEnv *env, Player *p) {
    if (p->mode == MODE_LIVE && !p->paused) {
        post(env, p->id, EV_TIME, (jlong) time(NULL), 0, NULL, 0);
    } else if (p->mode == MODE_PLAYBACK && !p->paused) {
        p->pos_ms += 1000 * p->speed / p->speed_unit;
        if (p->pos_ms / 1000 >= p->end_s) {
            post(env, p->id, EV_TIME, p->end_s, 0, NULL, 0);
            stop_all(env, p);
        } else {
            post(env, p->id, EV_TIME, p->pos_ms / 1000, 0, NULL, 0);
        }
    }
    if (p->recording) post(env, p->id, EV_REC_DURATION, ++p->rec_secs, 0, NULL, 0);
    if (active(p)) post(env, p->id, EV_TICK, p->ticking, 0, NULL, 1000);
    else p->ticking = 0;
}

JNIEXPORT void JNICALL Java_com_jaltatia_applibs_util_TPMessageQueueJNI_deliverNative(
        JNIEnv *env, jclass clazz, jlong id, jint what, jlong a1, jlong a2, jstring text) {
    jobject cb = NULL;
    jclass c;
    jmethodID m;
    jlong adapter = 0;
    Player *p;
    pthread_mutex_lock(&lock);
    p = find(id, 0);
    if (p && what == EV_TICK) {
        if (a1 == p->ticking) tick(env, p);
    }
    else if (p && what == EV_PROGRAM) adapter = p->render_adapter;
    else if (p && p->cb) cb = (*env)->NewLocalRef(env, p->cb);
    END;
    if (adapter) {
        c = (*env)->FindClass(env, "com/jaltatia/media/rendercomponent/RenderComponent");
        m = c ? (*env)->GetStaticMethodID(env, c, "programAdded", "(JI)V") : NULL;
        if (m) (*env)->CallStaticVoidMethod(env, c, m, adapter, (jint) a2);
        return;
    }
    if (!cb) return;
    c = (*env)->GetObjectClass(env, cb);
    switch (what) {
    case EV_STATUS:
        m = (*env)->GetMethodID(env, c, "onPlayStatusChange", "(II)I");
        if (m) (*env)->CallIntMethod(env, cb, m, (jint) a1, (jint) a2);
        break;
    case EV_TIME:
        m = (*env)->GetMethodID(env, c, "onPlayTimeUpdate", "(J)I");
        if (m) (*env)->CallIntMethod(env, cb, m, a1);
        break;
    case EV_REC_STATUS:
        m = (*env)->GetMethodID(env, c, "onRecordStatusChange", "(IILjava/lang/String;)I");
        if (m) (*env)->CallIntMethod(env, cb, m, (jint) a1, (jint) a2, text);
        break;
    case EV_REC_DURATION:
        m = (*env)->GetMethodID(env, c, "onRecordDurationUpdate", "(J)I");
        if (m) (*env)->CallIntMethod(env, cb, m, a1);
        break;
    case EV_QUALITY:
        m = (*env)->GetMethodID(env, c, "onChangeQuality", "(I)I");
        if (m) (*env)->CallIntMethod(env, cb, m, (jint) a1);
        break;
    case EV_SNAPSHOT:
        m = (*env)->GetMethodID(env, c, "onSnapshot", "(ILjava/lang/String;)I");
        if (m) (*env)->CallIntMethod(env, cb, m, (jint) a1, text);
        break;
    }
    (*env)->DeleteLocalRef(env, c);
    (*env)->DeleteLocalRef(env, cb);
}
