package org.jalnetia.akhome.teacher.bean;

/**
 * 一餐：与早餐同样的 timestamp、imgs、info
 */
public class Noon extends Morning {
}
