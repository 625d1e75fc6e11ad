package com.cm.base.infoc;

public final class R {
}
