package com.galvavik.core.domain;

/**
 * One resource of a module.
 */
public class ModuleResourceData {
}
