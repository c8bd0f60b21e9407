/*
 * Carries one Allergy for a create call; getAllergy returns null until setAllergy has run.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.model.Allergy;

/**
 * Body of the allergy creation.
 */
public class CreateAllergyRequest {

    private Allergy allergy;

    public Allergy getAllergy() {
        return allergy;
    }

    public void setAllergy(Allergy allergy) {
        this.allergy = allergy;
    }
}
