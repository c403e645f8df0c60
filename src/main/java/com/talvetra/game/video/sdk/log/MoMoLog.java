package com.talvetra.game.video.sdk.log;

/**
 * Static front end for LogPrinter. Each call records the caller's stack frame so that the printer
 * can report where the log came from.
 */
public class MoMoLog {

    private static LogPrinter printer;
    private static String defaultTag = "MoMo";
    public static boolean DEBUG = true;

    private static class InstanceHolder {
        private static final LogPrinter INSTANCE = new LogPrinter();
    }

    static {
        // This runs once at class init, when printer is always still null, so every call goes to
        // the single shared LogPrinter.
        if (printer == null) {
            printer = InstanceHolder.INSTANCE;
        }
    }

    /**
     * 在命令行打印信息等级  : Info
     *
     * @param tag  日志标签
     * @param data 需要打印的内容
     */
    public static void i(String tag, Object data) {
        // Every public method must call callerElement() directly. The frame index there depends on
        // this exact call depth.
        printer.info(tag, callerElement(), data);
    }

    /**
     * 在命令行打印信息等级  : Info
     *
     * @param data 需要打印的内容
     */
    public static void i(Object data) {
        printer.info(defaultTag, callerElement(), data);
    }

    /**
     * 在命令行打印信息等级  : Error
     *
     * @param tag  日志标签
     * @param data 需要打印的内容
     */
    public static void e(String tag, Object data) {
        printer.error(tag, callerElement(), data);
    }

    /**
     * 在命令行打印信息等级  : Error
     *
     * @param data 需要打印的内容
     */
    public static void e(Object data) {
        printer.error(defaultTag, callerElement(), data);
    }

    /**
     * 在命令行打印信息等级  : Warn
     *
     * @param tag  日志标签
     * @param data 需要打印的内容
     */
    public static void w(String tag, Object data) {
        printer.warn(tag, callerElement(), data);
    }

    /**
     * 在命令行打印信息等级  : Warn
     *
     * @param data 需要打印的内容
     */
    public static void w(Object data) {
        printer.warn(defaultTag, callerElement(), data);
    }

    /**
     * 在命令行打印信息等级  : Verbose
     *
     * @param tag  日志标签
     * @param data 需要打印的内容
     */
    public static void v(String tag, Object data) {
        printer.verbose(tag, callerElement(), data);
    }

    /**
     * 在命令行打印信息等级  : Verbose
     *
     * @param data 需要打印的内容
     */
    public static void v(Object data) {
        printer.verbose(defaultTag, callerElement(), data);
    }

    /**
     * 在命令行打印信息等级  : Debug
     *
     * @param tag  日志标签
     * @param data 需要打印的内容
     */
    public static void d(String tag, Object data) {
        printer.debug(tag, callerElement(), data);
    }

    /**
     * 在命令行打印信息等级  : Debug
     *
     * @param data 需要打印的内容
     */
    public static void d(Object data) {
        printer.debug(defaultTag, callerElement(), data);
    }

    /**
     * 在命令行打印json字符串  : Json
     *
     * @param tag  日志标签
     * @param data 需要打印的json内容
     */
    public static void json(String tag, String data) {
        printer.logJson(tag, callerElement(), data);
    }

    /**
     * 在命令行打印json字符串  : Json
     *
     * @param data 需要打印的json内容
     */
    public static void json(String data) {
        printer.logJson(defaultTag, callerElement(), data);
    }

    /**
     * The index assumes Android's stack layout: two frames for the stack walk itself, then
     * callerElement, then the public MoMoLog method, then the real caller at 4. Any extra wrapper
     * layer shifts this and reports the wrong position.
     */
    private static StackTraceElement callerElement() {
        return Thread.currentThread().getStackTrace()[4];
    }
}
