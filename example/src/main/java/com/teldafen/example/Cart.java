/*
 * Holds a private list of item strings; add appends one and returns this cart so calls can chain.
 */
package com.teldafen.example;

import com.teldafen.analysis_annotation.AnalysisBusiness;

import java.util.ArrayList;
import java.util.List;

@AnalysisBusiness(title = "Cart", description = "shopping cart")
public class Cart {

    private final List<String> items = new ArrayList<>();

    public Cart add(String item) {
        items.add(item);
        return this;
    }
}
