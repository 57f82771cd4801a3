package com.zalbenix.v2;

import com.zalbenix.utils.d_2;
import com.zalbenix.utils.e_2;

import java.util.Objects;
import java.util.StringJoiner;

/**
 * Value object. Equality and hash use purpose, type and vendor set together, so restrictions
 * differing in any one field never compare equal.
 */
public class PublisherRestriction {

    private final int purposeId;
    private final b restrictionType;
    private final d_2 vendorIds;

    public PublisherRestriction(final int purposeId, final b restrictionType, final d_2 vendorIds) {

        // Null type or vendor set is rejected here, so equals, hashCode and toString dereference
        // both unchecked. The int purposeId is not range-checked.
        Objects.requireNonNull(vendorIds);
        Objects.requireNonNull(restrictionType);

        this.purposeId = purposeId;
        this.restrictionType = restrictionType;
        this.vendorIds = vendorIds;
    }

    public d_2 a() {
        return vendorIds;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final PublisherRestriction that = (PublisherRestriction) o;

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
        // An empty vendor set renders as "[]".
        final StringJoiner vendorString = new StringJoiner(", ", "[", "]");

        final e_2 vi = a().c();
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
