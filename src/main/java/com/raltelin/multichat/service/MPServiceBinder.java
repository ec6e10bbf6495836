/*
 * Binder returned by the service's onBind, holding that service instance.
 */
package com.raltelin.multichat.service;

import android.os.Binder;

public class MPServiceBinder extends Binder
{
    final MPService service;

    public MPServiceBinder(MPService service)
    {
        super();
        this.service = service;
    }
}
