package com.teldavo.wmpowl.common.dto;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * A finished warning order. It is kept in the warning order collection, where its VANISH state
 * lets findSuccessLogByDocId find it.
 */
@Document(collection = "warningOrder")
public class SuccessOrder extends WarningOrder {

    private static final long serialVersionUID = 6183924075821457310L;
}
