/*
 * Hands out drawable ids from a replaceable static generator, creating the default one lazily on
 * first use.
 */
package com.zalrerex.whiteboard.util;

/**
 * 图形ID生产工具
 */
public class DrawableIDGenerateTool {
    /**
     * ID生成器接口
     */
    public interface IIDGenerator {
        /**
         * @param args 生成ID需要的参数
         */
        String generateId(Object... args);
    }

    static class DefaultIDGenerator implements IIDGenerator {
        @Override
        public String generateId(Object... args) {
            // Ignores args and returns the current time in milliseconds as decimal text.
            return String.valueOf(System.currentTimeMillis());
        }
    }

    private static IIDGenerator generator = null;

    public static String generateId() {
        if (generator == null) {
            generator = new DefaultIDGenerator();
        }
        return generator.generateId();
    }

    public static void setIDGenerator(IIDGenerator generator) {
        DrawableIDGenerateTool.generator = generator;
    }

    /**
     * After release, the next generateId installs the default generator again and drops any custom
     * one.
     */
    public static void release() {
        generator = null;
    }
}
