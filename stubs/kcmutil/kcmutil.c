/*
 * Stand-in for the native helper library "kcmutil" that com.alterel.common.KcmutilSoLoader loads;
 * the device's build of it can't be had here. It holds only the natives of
 * com.alterel.util.Process that the Java code calls, and reads the machine's real /proc:
 * getPids lists the numeric entries of a folder, readProcFile parses a file by the format flags
 * that Process declares. The build compiles it for the machine it runs on into target/native.
 */
#include <jni.h>
#include <dirent.h>
#include <fcntl.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define PROC_TERM_MASK 0xff
#define PROC_COMBINE 0x100
#define PROC_PARENS 0x200
#define PROC_OUT_STRING 0x1000
#define PROC_OUT_LONG 0x2000

/*
 * The numeric entries of dir (pids in /proc, tids in /proc/<pid>/task). They go into last when it
 * is long enough, its other slots set to -1; else into a new array. Null when dir can't be read.
 */
JNIEXPORT jintArray JNICALL Java_com_alterel_util_Process_getPids(JNIEnv *env, jclass clazz,
		jstring jdir, jintArray last) {
	const char *path = (*env)->GetStringUTFChars(env, jdir, NULL);
	DIR *dir = opendir(path);
	(*env)->ReleaseStringUTFChars(env, jdir, path);
	if (dir == NULL) {
		return NULL;
	}
	jsize count = 0, capacity = 64;
	jint *pids = malloc(capacity * sizeof(jint));
	struct dirent *entry;
	while ((entry = readdir(dir)) != NULL) {
		char *end;
		long pid = strtol(entry->d_name, &end, 10);
		if (entry->d_name[0] < '0' || entry->d_name[0] > '9' || *end != '\0') {
			continue;
		}
		if (count == capacity) {
			capacity *= 2;
			pids = realloc(pids, capacity * sizeof(jint));
		}
		pids[count++] = (jint) pid;
	}
	closedir(dir);

	jsize size = last == NULL ? 0 : (*env)->GetArrayLength(env, last);
	jintArray out = last;
	if (size < count) {
		size = count;
		out = (*env)->NewIntArray(env, size);
	}
	if (out != NULL) {
		(*env)->SetIntArrayRegion(env, out, 0, count, pids);
		jint none = -1;
		for (jsize i = count; i < size; i++) {
			(*env)->SetIntArrayRegion(env, out, i, 1, &none);
		}
	}
	free(pids);
	return out;
}

/*
 * Parses buf field by field, one format entry a field. The low byte of an entry is the character
 * that ends its field; PROC_COMBINE skips repeats of it, PROC_PARENS takes the text between '('
 * and the last ')'. Each field with an output flag fills the next slot of the output arrays (one
 * slot counter for all of them). False when the text ends before the last field.
 */
static jboolean parse(JNIEnv *env, char *buf, jsize len, jintArray jformat, jobjectArray outStrings,
		jlongArray outLongs) {
	jsize fields = (*env)->GetArrayLength(env, jformat);
	jint *format = (*env)->GetIntArrayElements(env, jformat, NULL);
	jsize stringSlots = outStrings == NULL ? 0 : (*env)->GetArrayLength(env, outStrings);
	jsize longSlots = outLongs == NULL ? 0 : (*env)->GetArrayLength(env, outLongs);
	jboolean ok = JNI_TRUE;
	jsize pos = 0, slot = 0;
	for (jsize f = 0; f < fields; f++) {
		int mode = format[f];
		char term = (char) (mode & PROC_TERM_MASK);
		if (pos >= len) {
			ok = JNI_FALSE;
			break;
		}
		jsize start = pos, end;
		if ((mode & PROC_PARENS) != 0 && buf[pos] == '(') {
			start = pos + 1;
			end = len;
			while (end > start && buf[end - 1] != ')') {
				end--;
			}
			end = end > start ? end - 1 : len;
			pos = end;
			while (pos < len && buf[pos] != term) {
				pos++;
			}
		} else {
			while (pos < len && buf[pos] != term) {
				pos++;
			}
			end = pos;
		}
		pos++;
		if ((mode & PROC_COMBINE) != 0) {
			while (pos < len && buf[pos] == term) {
				pos++;
			}
		}
		if ((mode & (PROC_OUT_STRING | PROC_OUT_LONG)) != 0) {
			char saved = buf[end];
			buf[end] = '\0';
			if ((mode & PROC_OUT_LONG) != 0 && slot < longSlots) {
				jlong value = strtoll(buf + start, NULL, 10);
				(*env)->SetLongArrayRegion(env, outLongs, slot, 1, &value);
			}
			if ((mode & PROC_OUT_STRING) != 0 && slot < stringSlots) {
				jstring value = (*env)->NewStringUTF(env, buf + start);
				(*env)->SetObjectArrayElement(env, outStrings, slot, value);
				(*env)->DeleteLocalRef(env, value);
			}
			buf[end] = saved;
			slot++;
		}
	}
	(*env)->ReleaseIntArrayElements(env, jformat, format, JNI_ABORT);
	return ok;
}

/* Reads file (at most 4 KB, as /proc's stat files are) and parses it by format. */
JNIEXPORT jboolean JNICALL Java_com_alterel_util_Process_readProcFile(JNIEnv *env, jclass clazz,
		jstring jfile, jintArray format, jobjectArray outStrings, jlongArray outLongs,
		jfloatArray outFloats) {
	const char *path = (*env)->GetStringUTFChars(env, jfile, NULL);
	int fd = open(path, O_RDONLY);
	(*env)->ReleaseStringUTFChars(env, jfile, path);
	if (fd < 0) {
		return JNI_FALSE;
	}
	char buf[4097];
	ssize_t len = read(fd, buf, sizeof(buf) - 1);
	close(fd);
	if (len <= 0) {
		return JNI_FALSE;
	}
	buf[len] = '\0';
	return parse(env, buf, (jsize) len, format, outStrings, outLongs);
}
