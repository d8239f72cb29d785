// native_sample: the JNI side of ImageLoad, on OpenCV 4.
// Pixel arrays are Android ARGB ints, which in memory are B, G, R, A bytes (CV_8UC4, BGRA).
// Frames are android.graphics.ImageFormat NV21 (width x height) or JPEG (compressed bytes).
#include <jni.h>
#include <opencv2/core.hpp>
#include <opencv2/imgcodecs.hpp>
#include <opencv2/imgproc.hpp>
#include <opencv2/objdetect.hpp>
#include <opencv2/photo.hpp>
#include <string>
#include <vector>

static const int FORMAT_NV21 = 17;
static const int FORMAT_JPEG = 256;

static std::string toString(JNIEnv *env, jstring str) {
	const char *chars = env->GetStringUTFChars(str, NULL);
	std::string result(chars);
	env->ReleaseStringUTFChars(str, chars);
	return result;
}

// Decodes an NV21 frame or JPEG bytes into a BGR image.
static cv::Mat decodeFrame(JNIEnv *env, jbyteArray buf, int size, int format, int width, int height) {
	jbyte *bytes = env->GetByteArrayElements(buf, NULL);
	cv::Mat bgr;
	if (format == FORMAT_NV21) {
		cv::Mat yuv(height + height / 2, width, CV_8UC1, bytes);
		cv::cvtColor(yuv, bgr, cv::COLOR_YUV2BGR_NV21);
	} else if (format == FORMAT_JPEG) {
		bgr = cv::imdecode(cv::Mat(1, size, CV_8UC1, bytes), cv::IMREAD_COLOR);
	}
	env->ReleaseByteArrayElements(buf, bytes, JNI_ABORT);
	return bgr;
}

// Turns the image clockwise by 0, 90, 180 or 270 degrees.
static cv::Mat rotateClockwise(const cv::Mat &src, int degrees) {
	cv::Mat dst;
	switch (degrees) {
	case 90: cv::rotate(src, dst, cv::ROTATE_90_CLOCKWISE); break;
	case 180: cv::rotate(src, dst, cv::ROTATE_180); break;
	case 270: cv::rotate(src, dst, cv::ROTATE_90_COUNTERCLOCKWISE); break;
	default: dst = src;
	}
	return dst;
}

static cv::Mat fromArgb(JNIEnv *env, jintArray pixels, int width, int height) {
	jint *ints = env->GetIntArrayElements(pixels, NULL);
	cv::Mat bgr;
	cv::cvtColor(cv::Mat(height, width, CV_8UC4, ints), bgr, cv::COLOR_BGRA2BGR);
	env->ReleaseIntArrayElements(pixels, ints, JNI_ABORT);
	return bgr;
}

// Writes a BGR image as opaque ARGB ints.
static void toArgb(JNIEnv *env, const cv::Mat &bgr, jintArray pixels) {
	cv::Mat bgra;
	cv::cvtColor(bgr, bgra, cv::COLOR_BGR2BGRA);
	env->SetIntArrayRegion(pixels, 0, bgra.rows * bgra.cols, (const jint *) bgra.ptr());
}

// Skin beautify: blur is the whole picture smoothed; dst is src, but inside each face the skin
// takes the smoothed pixels, brightened, while the eye and mouth boxes of that face keep src.
static void beautify(const cv::Mat &src, cv::Mat &dst, cv::Mat &blur,
		const std::string &faceXml, const std::string &eyeXml, const std::string &mouthXml) {
	cv::bilateralFilter(src, blur, 9, 60, 60);
	dst = src.clone();

	cv::CascadeClassifier faceCascade(faceXml), eyeCascade(eyeXml), mouthCascade(mouthXml);
	if (faceCascade.empty()) {
		return;
	}
	cv::Mat gray;
	cv::cvtColor(src, gray, cv::COLOR_BGR2GRAY);
	cv::equalizeHist(gray, gray);

	std::vector<cv::Rect> faces;
	faceCascade.detectMultiScale(gray, faces, 1.1, 3, 0, cv::Size(30, 30));
	for (const cv::Rect &face : faces) {
		cv::Mat bright;
		blur(face).convertTo(bright, -1, 1.0, 30);
		bright.copyTo(dst(face));

		std::vector<cv::Rect> parts, found;
		if (!eyeCascade.empty()) {
			eyeCascade.detectMultiScale(gray(face), found);
			parts.insert(parts.end(), found.begin(), found.end());
		}
		if (!mouthCascade.empty()) {
			mouthCascade.detectMultiScale(gray(face), found);
			parts.insert(parts.end(), found.begin(), found.end());
		}
		for (const cv::Rect &part : parts) {
			cv::Rect box = part + face.tl();
			src(box).copyTo(dst(box));
		}
	}
}

extern "C" {

JNIEXPORT void JNICALL Java_jp_co_caldeza_android_angelcamerabase_ImageLoad_FindFeatures(
		JNIEnv *env, jobject, jint width, jint height, jbyteArray normal, jbyteArray high,
		jbyteArray low, jint format, jint normalSize, jint highSize, jint lowSize,
		jintArray newWh, jstring dstPath, jint rotFlg) {
	std::vector<cv::Mat> exposures;
	exposures.push_back(decodeFrame(env, normal, normalSize, format, width, height));
	exposures.push_back(decodeFrame(env, high, highSize, format, width, height));
	exposures.push_back(decodeFrame(env, low, lowSize, format, width, height));

	cv::Mat fusion, result;
	cv::createMergeMertens()->process(exposures, fusion);
	fusion.convertTo(result, CV_8UC3, 255);
	if (rotFlg == 1) {
		result = rotateClockwise(result, 90);
	}
	cv::imwrite(toString(env, dstPath), result, {cv::IMWRITE_JPEG_QUALITY, 95});

	jint wh[2] = { result.cols, result.rows };
	env->SetIntArrayRegion(newWh, 0, 2, wh);
}

JNIEXPORT void JNICALL Java_jp_co_caldeza_android_angelcamerabase_ImageLoad_nativeBinarization(
		JNIEnv *env, jobject, jintArray pixels, jint width, jint height) {
	cv::Mat gray, binary;
	cv::cvtColor(fromArgb(env, pixels, width, height), gray, cv::COLOR_BGR2GRAY);
	cv::threshold(gray, binary, 0, 255, cv::THRESH_BINARY | cv::THRESH_OTSU);
	cv::cvtColor(binary, binary, cv::COLOR_GRAY2BGR);
	toArgb(env, binary, pixels);
}

JNIEXPORT void JNICALL Java_jp_co_caldeza_android_angelcamerabase_ImageLoad_Calibration(
		JNIEnv *env, jobject, jint mw, jint mh, jintArray sum, jintArray addImg, jintArray dst,
		jint mode) {
	cv::Mat a = fromArgb(env, sum, mw, mh);
	cv::Mat b = fromArgb(env, addImg, mw, mh);
	cv::Mat result;
	if (mode == 0) {
		cv::addWeighted(a, 0.5, b, 0.5, 0, result);
	} else {
		cv::add(a, b, result);  // saturates at 255
	}
	toArgb(env, result, dst);
}

JNIEXPORT void JNICALL Java_jp_co_caldeza_android_angelcamerabase_ImageLoad_FaceDetection(
		JNIEnv *env, jobject, jint mw, jint mh, jintArray buf, jintArray dst, jintArray blurBuf,
		jstring dxml1, jstring dxml2, jstring dxml3) {
	cv::Mat result, blur;
	beautify(fromArgb(env, buf, mw, mh), result, blur,
			toString(env, dxml1), toString(env, dxml2), toString(env, dxml3));
	toArgb(env, result, dst);
	toArgb(env, blur, blurBuf);
}

JNIEXPORT void JNICALL Java_jp_co_caldeza_android_angelcamerabase_ImageLoad_FaceDetection2(
		JNIEnv *env, jobject, jstring file, jstring dxml1, jstring dxml2, jstring dxml3) {
	std::string path = toString(env, file);
	cv::Mat result, blur;
	beautify(cv::imread(path, cv::IMREAD_COLOR), result, blur,
			toString(env, dxml1), toString(env, dxml2), toString(env, dxml3));
	cv::imwrite(path, result);
}

JNIEXPORT void JNICALL Java_jp_co_caldeza_android_angelcamerabase_ImageLoad_Save(
		JNIEnv *env, jobject, jint format, jbyteArray buf, jint mw, jint mh, jint rot,
		jstring file, jint par1, jint par2) {
	cv::Mat image = rotateClockwise(
			decodeFrame(env, buf, env->GetArrayLength(buf), format, mw, mh), rot);
	if (par1 > 0 && par2 > 0) {
		cv::resize(image, image, cv::Size(par1, par2), 0, 0, cv::INTER_AREA);
	}
	cv::imwrite(toString(env, file), image, {cv::IMWRITE_JPEG_QUALITY, 95});
}

}
