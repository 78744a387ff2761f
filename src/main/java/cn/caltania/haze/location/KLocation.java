package cn.caltania.haze.location;

/**
 * 定位信息
 */
public class KLocation {
}
