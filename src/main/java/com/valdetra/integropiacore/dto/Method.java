/*
 * Holds a method's name and title and converts to MethodEntity through its two-argument
 * constructor; the reverse fromEntity is private, so only this class can call it.
 */
package com.valdetra.integropiacore.dto;

import com.valdetra.integropiacore.entity.MethodEntity;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class Method {
    private String name;
    private String title;

    private static Method fromEntity(MethodEntity methodEntity){
        return new Method(methodEntity.getName(), methodEntity.getTitle());
    }

    public MethodEntity toEntity(){
        return new MethodEntity(this.name, this.title);
    }
}
