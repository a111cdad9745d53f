/*
 * Declares an empty public class with no fields or methods.
 */
package com.torrovia.yunvs.util;

public class DataCleanManager {
}
