/*
 * Turns a one-based page number and a page size, 1 and 10 unless set, into the zero-based page and
 * row offset that Spring Data queries use. Navigation never changes this object: next,
 * previousOrFirst and first each return a fresh instance built by page, which carries the same
 * size.
 */
package com.teldavo.wmpowl.common.vo;

import java.io.Serializable;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

/**
 * A Pageable whose page number counts from 1, as the pages pass it; getPageNumber answers the
 * zero-based number that Spring Data expects.
 */
public class SpringDataPageable implements Pageable, Serializable {

    private static final long serialVersionUID = -2893718408825519304L;

    private int pagenumber = 1;

    private int pagesize = 10;

    public void setPagenumber(int pagenumber) {
        this.pagenumber = pagenumber;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }

    @Override
    public int getPageNumber() {
        return pagenumber - 1;
    }

    @Override
    public int getPageSize() {
        return pagesize;
    }

    @Override
    public int getOffset() {
        // Rows to skip: page 3 with size 10 skips (3 - 1) * 10 = 20 rows.
        return (pagenumber - 1) * pagesize;
    }

    /**
     * No sort: orders come in their stored order.
     */
    @Override
    public Sort getSort() {
        return null;
    }

    @Override
    public Pageable next() {
        return page(pagenumber + 1);
    }

    @Override
    public Pageable previousOrFirst() {
        // On page 1 hasPrevious is false, so this returns page 1 again instead of page 0.
        return hasPrevious() ? page(pagenumber - 1) : first();
    }

    @Override
    public Pageable first() {
        return page(1);
    }

    @Override
    public boolean hasPrevious() {
        return pagenumber > 1;
    }

    private SpringDataPageable page(int number) {
        SpringDataPageable pageable = new SpringDataPageable();
        pageable.setPagenumber(number);
        pageable.setPagesize(pagesize);
        return pageable;
    }
}
