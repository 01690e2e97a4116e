package com.alsania.view;

public class StringHolder {
    public String value;
}
