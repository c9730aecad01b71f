/*
 * Runnable that calls updateTable once on the service passed to its constructor, on whatever
 * thread runs it.
 */
package com.obdera.frame.db;

/**
 * 更新数据库的线程
 */

public class UpdateDBThread implements Runnable {

    // 数据库更新接口
    private BaseUpdateDBService service;

    public UpdateDBThread(BaseUpdateDBService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.updateTable();
    }

}
