/*
 * Same shape as CreateAllergyRequest, but kept as its own type for the update call; the allergy is
 * null until setAllergy runs.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.model.Allergy;

/**
 * Body of the allergy update; the id is inside the allergy.
 */
public class UpdateAllergyRequest {

    private Allergy allergy;

    public Allergy getAllergy() {
        return allergy;
    }

    public void setAllergy(Allergy allergy) {
        this.allergy = allergy;
    }
}
