// Stand-in for xUtils 2's ResponseInfo: handed to a finished request's onSuccess.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
}
