package com.fenbeto.taxioncall.communication.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 此注释只能用在方法上，被此注释标注的方法将被认为不映射到序列化的json种
 */
@Retention(RetentionPolicy.RUNTIME)  
@Target(ElementType.METHOD)  
public @interface JsonIgnore {

}
