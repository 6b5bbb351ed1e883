/*
 * Runtime retention is needed because Sentence reads this annotation by reflection to map each
 * type string to its class.
 */
package com.fentedex.cfilter.sentence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares the "SentenceType" value under which a Sentence class is registered when parsing a filter's json.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface SentenceType
{
    String type();
}
