/*
 * Response wrapper whose payload sits one level deeper, inside the list field of an inner object.
 */
package com.nornedex.infomation.net.entity;

public class ApiResultEntityWithList<T> {
    public int code;
    public String message;
    public ApiList<T> data;

    public class ApiList<T> {
        T list;

        public T getList() {
            return list;
        }

        public void setList(T list) {
            this.list = list;
        }
    }
}
