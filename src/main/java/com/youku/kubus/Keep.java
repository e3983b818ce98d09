package com.youku.kubus;

/**
 * Marks classes whose names must survive shrinking, because subscribers and posters reach them by
 * name.
 */
public @interface Keep {
}
