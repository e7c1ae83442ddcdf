package com.syvotia.swing.model;

/**
 * A model that shows its data a page at a time.
 */
public interface Pageable {

    int getPageSize();

    int getPageCount();

    void setPageIndex(int pageIndex);

    int getPageIndex();

    void nextPage();

    void previousPage();

    boolean hasNextPage();

    boolean hasPreviousPage();

    void firstPage();

    void lastPage();

    boolean isFirstPage();

    boolean isLastPage();
}
