package com.galvavik.core.api.result;

/**
 * Reply of the instance information call.
 */
public class InstanceResultData {
}
