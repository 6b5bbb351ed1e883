/*
 * Empty abstract base with no members for model classes.
 */
package com.dalnevik.base.model;

public abstract class BaseModel {
}
