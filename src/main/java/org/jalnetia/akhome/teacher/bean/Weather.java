package org.jalnetia.akhome.teacher.bean;

/**
 * 天气，仅在首选项中以 JSON 缓存
 */
public class Weather {
}
