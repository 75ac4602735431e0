package com.teldavo.wmpowl.utils;

import org.dozer.DozerBeanMapper;
import org.dozer.Mapper;

/**
 * One shared Dozer mapper; it copies the fields that two classes have under the same name.
 */
public class DozerBeanMapperUtil {

    private static final Mapper MAPPER = new DozerBeanMapper();

    public static Mapper getMapper() {
        return MAPPER;
    }
}
