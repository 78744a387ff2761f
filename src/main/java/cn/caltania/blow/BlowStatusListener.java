/*
 * Callbacks that BlowRecord fires on start, level change, stop and timeout.
 */
package cn.caltania.blow;

public interface BlowStatusListener {
    public void onStartBlow();
    public void onLevelChange(int level);
    public void onStopBlow(int value);
    public void onPauseBlow();
}
