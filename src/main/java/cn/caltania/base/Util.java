/*
 * Reads the VM heap limits from Runtime, in bytes.
 */
package cn.caltania.base;

/**
 * 内存信息
 */
public final class Util {

    private Util() {
    }

    /**
     * 应用可使用的最大内存（字节）
     */
    public static long getMemoryAppCanUse() {
        return Runtime.getRuntime().maxMemory();
    }

    /**
     * 应用当前还可使用的内存（字节）
     */
    public static long getAvailableMemory() {
        Runtime runtime = Runtime.getRuntime();
        // Heap in use is total minus free, so with max 256, total 100 and free 40 (MB) this leaves
        // 196.
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }
}
