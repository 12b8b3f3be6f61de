package com.welritec.mojie.model;

/**
 * @Description: 本地数据模型
 */
public class LocalBean {
}
