/*
 * Stand-in for libJniI2c, the native library of the melsabex I2C touch panel.
 *
 * The panel, its kernel driver and the real library are a device and can't be had here.
 * This plays a panel whose answers are a file: the Java system property "tangoc.panel"
 * names it (the fixed device path that the app opens is pointed at it). Reads give the
 * file's bytes in order; writes and ioctls are taken and printed on standard error.
 * Only the natives that the app calls are here.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <fcntl.h>
#include <unistd.h>

static int panel = -1;

static int hexValue(char c)
{
	if (c >= '0' && c <= '9') return c - '0';
	if (c >= 'a' && c <= 'f') return c - 'a' + 10;
	if (c >= 'A' && c <= 'F') return c - 'A' + 10;
	return -1;
}

JNIEXPORT jint JNICALL Java_com_melsabex_tangoc_JniI2c_open(JNIEnv *env, jclass cls, jstring device)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
			"(Ljava/lang/String;)Ljava/lang/String;");
	jstring key = (*env)->NewStringUTF(env, "tangoc.panel");
	jstring path = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, key);

	if (panel != -1) {
		close(panel);
		panel = -1;
	}
	if (path != NULL) {
		const char *name = (*env)->GetStringUTFChars(env, path, NULL);
		panel = open(name, O_RDONLY);
		(*env)->ReleaseStringUTFChars(env, path, name);
	}
	return panel;
}

JNIEXPORT jint JNICALL Java_com_melsabex_tangoc_JniI2c_write(JNIEnv *env, jclass cls, jstring what)
{
	const char *text;
	int count = 0;

	if (panel == -1)
		return -1;
	text = (*env)->GetStringUTFChars(env, what, NULL);
	fprintf(stderr, "panel: write");
	if (text[0] == '$') {
		/* a firmware line: hex text, the panel takes its decoded bytes */
		const char *p = text + 1;
		while (hexValue(p[0]) >= 0 && hexValue(p[1]) >= 0) {
			fprintf(stderr, " %02x", hexValue(p[0]) << 4 | hexValue(p[1]));
			p += 2;
			count++;
		}
	} else {
		count = (*env)->GetStringUTFLength(env, what);
		for (int i = 0; i < count; i++)
			fprintf(stderr, " %02x", (unsigned char) text[i]);
	}
	fprintf(stderr, "\n");
	fflush(stderr);
	(*env)->ReleaseStringUTFChars(env, what, text);
	return count;
}

JNIEXPORT void JNICALL Java_com_melsabex_tangoc_JniI2c_ioctl(JNIEnv *env, jclass cls, jint command, jint param)
{
	if (panel == -1)
		return;
	fprintf(stderr, "panel: ioctl %d %d\n", command, param);
	fflush(stderr);
}

JNIEXPORT jint JNICALL Java_com_melsabex_tangoc_JniI2c_read(JNIEnv *env, jclass cls, jbyteArray src, jint count)
{
	char buf[4096];
	int total = 0;

	if (panel == -1)
		return -1;
	if (count > (*env)->GetArrayLength(env, src))
		count = (*env)->GetArrayLength(env, src);
	while (total < count) {
		int want = count - total < (int) sizeof(buf) ? count - total : (int) sizeof(buf);
		int n = read(panel, buf, want);
		if (n <= 0)
			break;
		(*env)->SetByteArrayRegion(env, src, total, n, (jbyte *) buf);
		total += n;
	}
	return total;
}

JNIEXPORT jint JNICALL Java_com_melsabex_tangoc_JniI2c_close(JNIEnv *env, jclass cls)
{
	int ret = -1;

	if (panel != -1) {
		ret = close(panel);
		panel = -1;
	}
	return ret;
}

JNIEXPORT jboolean JNICALL Java_com_melsabex_tangoc_JniI2c_exist(JNIEnv *env, jclass cls)
{
	return panel != -1;
}
