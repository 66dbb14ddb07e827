/*
 * Runtime-retained annotation that maps a value onto an XML tag path, with an optional attribute
 * name, an object-or-collection kind and a generic type name given as a string. Because it is
 * @Inherited, subclasses carry it when it is placed on a class.
 */
package com.gt.parser;

import java.lang.annotation.Documented;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface XmlMapping {
    /**
     * These are the two values type() is meant to take. TYPE_OBJECT is also the default when type
     * is not given.
     */
    public final static int TYPE_OBJECT = 1;
    public final static int TYPE_COLLECTION = 2;

    /**
     * 标签路径
     * 用/隔开
     * @return
     */
    String tagPath();

    /**
     * 属性名称
     * @return
     */
    String attributeName() default "";

    /**
     * 标签类型
     * @return
     */
    int type() default TYPE_OBJECT;

    /**
     * 泛型类型
     * @return
     */
    String genericType() default "";
}
