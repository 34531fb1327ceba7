package com.bridalor.aiii;

public final class R {
}
