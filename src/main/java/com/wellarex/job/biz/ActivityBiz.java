/*
 * Declares an empty public class with no fields or methods.
 */
package com.wellarex.job.biz;

public class ActivityBiz {
}
