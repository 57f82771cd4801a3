/*
 * Holds one publisher restriction as a value made of a purpose id, a restriction type and a set of
 * vendor ids, with equality, hashing and a readable text form built from all three. The
 * constructor rejects a null type or vendor set, so equals, hashCode and toString can use both
 * without null checks.
 */
package com.iabtcf.v2;

import com.iabtcf.utils.IntIterable;
import com.iabtcf.utils.IntIterator;

import java.util.Objects;
import java.util.StringJoiner;

public class PublisherRestriction {

    private final int purposeId;
    private final RestrictionType restrictionType;
    private final IntIterable vendorIds;

    public PublisherRestriction(final int purposeId, final RestrictionType restrictionType, final IntIterable vendorIds) {

        // Objects.requireNonNull throws NullPointerException on null; purposeId is taken as given,
        // with no range check.
        Objects.requireNonNull(vendorIds);
        Objects.requireNonNull(restrictionType);

        this.purposeId = purposeId;
        this.restrictionType = restrictionType;
        this.vendorIds = vendorIds;
    }

    public IntIterable getVendorIds() {
        return vendorIds;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final PublisherRestriction that = (PublisherRestriction) o;

        // Two restrictions are equal only if all three parts match, and the vendor sets are
        // compared by their own equals.
        return this.purposeId == that.purposeId
                && this.restrictionType == that.restrictionType
                && this.vendorIds.equals(that.vendorIds);
    }

    @Override
    public int hashCode() {
        return Objects.hash(purposeId, restrictionType, vendorIds);
    }

    @Override
    public String toString() {
        final StringJoiner vendorString = new StringJoiner(", ", "[", "]");

        // Vendor ids are joined in iteration order, so ids 3 and 7 print as "[3, 7]" and an empty
        // set prints as "[]".
        final IntIterator vi = getVendorIds().intIterator();
        while (vi.hasNext()) {
            vendorString.add(vi.next().toString());
        }

        return "PublisherRestriction{" +
                "purposeId=" + purposeId +
                ", restrictionType=" + restrictionType +
                ", vendorIds=" + vendorString.toString() +
                '}';
    }
}
