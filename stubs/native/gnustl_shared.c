/* Stands in for the Android NDK's libgnustl_shared.so (the GNU libstdc++ runtime), which FFmpegFrameGrabber/Recorder load before libffplayer; the C libraries here need no C++ runtime, so this library is empty. */
typedef int gnustl_shared_stand_in;
